package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.quamevex.valeydomain.queue.BigBossCommandQueue

import scala.concurrent.Future
import scala.concurrent.duration._
import scala.util.Try
import akka.pattern.ask
import akka.util.Timeout
import com.quamevex.valeydomain.queue.ValeyDomainCommandQueue

/**
 * Each task command is offered four ways. xNow runs the whole command on the calling thread and
 * turns any thrown exception into a Failure. xIfPrePass runs only the pre-flight check. xToQ and
 * sendToQ ask a command queue actor and return a Future of its reply. fnfToQ tells the queue and
 * returns nothing. The work itself lives in the protected xCode and xIfPrePassCode members.
 */
trait TaskCommandSet {

  /**
   * Implementations pass this to every command they execute. TaskCommandSetImpl grabs it from
   * Smile once, at construction.
   */
  def domainLogicRef: DomainLogicRef

  private implicit lazy val dispatcher = Smile.actorSystem.akkaActorSystem.dispatcher
  /**
   * Bounds every ask in the sendToQ overloads. If the queue gives no reply within 30 seconds, the
   * Future fails with an AskTimeoutException. The message is not withdrawn, so the command can
   * still run after the caller has seen that failure.
   */
  private implicit val timeout = Timeout(30 seconds)

  /**
    * Adds a commet to the Task identified by taskId, to later have
    * someone take a look at what happened. Comments are like a log or
    * journal. The more comments about a task the better. This is how
    * managers know how everyone is doing and where things can be improved.
    *
    * AddComment alters durable state.
    *
    * @param taskId identifies the Task to addComment to.
    * @param comment the comment to add
    * @param userName should be the user logged in adding the comment.
    */
  def addCommentNow(taskId:Id,comment:String,userName:String):Try[AddCommentCommand.Output] = addCommentNow(AddCommentCommand.Input(taskId,comment,userName))

  /**
    * See the documentation for addCommentNow(taskId,comment)
    */
  def addCommentNow(input:AddCommentCommand.Input):Try[AddCommentCommand.Output] = Try{addCommentCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to add a comment to the Task
    *
    * @see addComment
    * @param input the command input
    * @return None if you can add a comment, otherwise, Some(outcome)
    */
  def addCommentIfPrePass(input:AddCommentCommand.Input): Try[Option[AddCommentCommand.Output]] = Try{addCommentIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to addComment when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see addComment
    */
  def addCommentToQ(taskId:Id,comment:String,userName:String):Future[AddCommentCommand.Output] = sendToQ(AddCommentCommand.Input(taskId,comment,userName))
  /**
   * Asks the queue with ack=true and sends this command set along with the input. The reply must
   * be an AddCommentCommand.Output, or mapTo fails the Future with a ClassCastException. With no
   * reply inside the 30 second timeout, the Future fails with AskTimeoutException. The queue actor
   * is looked up through Smile on every call. Each command has its own sendToQ overload, picked by
   * the static type of input.
   */
  def sendToQ(input:AddCommentCommand.Input):Future[AddCommentCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? AddCommentCommand.QMessage(this,input,ack=true)).mapTo[AddCommentCommand.Output]
  }
  /**
   * Tells the queue with ack=false and returns at once. No reply is awaited, so a rejected or
   * failed comment is never reported to this caller. Use sendToQ when the outcome matters.
   */
  def fnfToQ(input:AddCommentCommand.Input):Unit = {
    // No implicit sender is in scope in this trait, so the message goes with Actor.noSender and
    // any reply ends up in dead letters.
    Smile.grab[BigBossCommandQueue].actorRef ! AddCommentCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the addComment code.
    * @see addComment
    * @param input the command input
    * @return AddCommentCommand.Output
    */
  protected def addCommentCode(input:AddCommentCommand.Input):AddCommentCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see addCommentIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def addCommentIfPrePassCode(input:AddCommentCommand.Input):Option[AddCommentCommand.Output]




  /**
    * Adds a tag to the Task identified by taskId.
    *
    * AddTag alters durable state.
    *
    * @param taskId identifies the Task to tag.
    * @param key the key
    * @param value the value
    */
  def addTagNow(taskId:Id,key:String,value:String):Try[AddTagCommand.Output] = addTagNow(AddTagCommand.Input(taskId,key,value))

  /**
    * See the documentation for addTagNow(taskId,key,value)
    */
  def addTagNow(input:AddTagCommand.Input):Try[AddTagCommand.Output] = Try{addTagCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to add a tag to the Task
    *
    * @see addTag
    * @param input the command input
    * @return None if you can add a tag, otherwise, Some(outcome)
    */
  def addTagIfPrePass(input:AddTagCommand.Input): Try[Option[AddTagCommand.Output]] = Try{addTagIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to addTag when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see addTag
    */
  def addTagToQ(taskId:Id,key:String,value:String):Future[AddTagCommand.Output] = sendToQ(AddTagCommand.Input(taskId,key,value))
  /**
   * Same ask contract as the other sendToQ overloads. The reply must be an AddTagCommand.Output,
   * or the Future fails with a ClassCastException.
   */
  def sendToQ(input:AddTagCommand.Input):Future[AddTagCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? AddTagCommand.QMessage(this,input,ack=true)).mapTo[AddTagCommand.Output]
  }
  /**
   * Fire-and-forget, with ack=false. Whether the tag was added is never reported back.
   */
  def fnfToQ(input:AddTagCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! AddTagCommand.QMessage(this,input,ack=false)
  }



  /**
    * Actually executes the addTag code.
    * @see addTag
    * @param input the command input
    * @return AddTagCommand.Output
    */
  protected def addTagCode(input:AddTagCommand.Input):AddTagCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see addTagIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def addTagIfPrePassCode(input:AddTagCommand.Input):Option[AddTagCommand.Output]




  /**
    * Removes a tag from the Task identified by taskId.
    * This will remove all tags with the given key, regardless of value.
    *
    * RemoveTag alters durable state.
    *
    * @param taskId identifies the Task.
    * @param key the key to the tag
    */
  def removeTagNow(taskId:Id,key:String):Try[RemoveTagCommand.Output] = removeTagNow(RemoveTagCommand.Input(taskId,key))

  /**
    * See the documentation for removeTagNow(taskId,key)
    */
  def removeTagNow(input:RemoveTagCommand.Input):Try[RemoveTagCommand.Output] = Try{removeTagCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to remove a tag to the Task
    *
    * @see removeTag
    * @param input the command input
    * @return None if you can remove a tag, otherwise, Some(outcome)
    */
  def removeTagIfPrePass(input:RemoveTagCommand.Input): Try[Option[RemoveTagCommand.Output]] = Try{removeTagIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to removeTag when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see removeTag
    */
  def removeTagToQ(taskId:Id,key:String):Future[RemoveTagCommand.Output] = sendToQ(RemoveTagCommand.Input(taskId,key))
  /**
   * Asks the queue for a RemoveTagCommand.Output. The Future fails on a reply of any other type,
   * or after 30 seconds without a reply.
   */
  def sendToQ(input:RemoveTagCommand.Input):Future[RemoveTagCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RemoveTagCommand.QMessage(this,input,ack=true)).mapTo[RemoveTagCommand.Output]
  }
  /**
   * No reply is requested. A failure to remove the tag stays invisible to the caller.
   */
  def fnfToQ(input:RemoveTagCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RemoveTagCommand.QMessage(this,input,ack=false)
  }



  /**
    * Actually executes the removeTag code.
    * @see removeTag
    * @param input the command input
    * @return RemoveTagCommand.Output
    */
  protected def removeTagCode(input:RemoveTagCommand.Input):RemoveTagCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see removeTagIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def removeTagIfPrePassCode(input:RemoveTagCommand.Input):Option[RemoveTagCommand.Output]



  /**
    * Removes a tag with the given key and value from the Task.
    *
    * RemoveTagValue alters durable state.
    *
    * @param taskId identifies the Task.
    * @param key the key
    * @param value the value
    */
  def removeTagValueNow(taskId:Id,key:String,value:String):Try[RemoveTagValueCommand.Output] = removeTagValueNow(RemoveTagValueCommand.Input(taskId,key,value))

  /**
    * See the documentation for removeTagValueNow(taskId,key,value)
    */
  def removeTagValueNow(input:RemoveTagValueCommand.Input):Try[RemoveTagValueCommand.Output] = Try{removeTagValueCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to removeTagValue to the Task
    *
    * @see removeTagValue
    * @param input the command input
    * @return None if you can remove a tag, otherwise, Some(outcome)
    */
  def removeTagValueIfPrePass(input:RemoveTagValueCommand.Input): Try[Option[RemoveTagValueCommand.Output]] = Try{removeTagValueIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to removeTagValue when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see removeTagValue
    */
  def removeTagValueToQ(taskId:Id,key:String,value:String):Future[RemoveTagValueCommand.Output] = sendToQ(RemoveTagValueCommand.Input(taskId,key,value))
  /**
   * Asks the queue for a RemoveTagValueCommand.Output, under the shared 30 second timeout.
   */
  def sendToQ(input:RemoveTagValueCommand.Input):Future[RemoveTagValueCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RemoveTagValueCommand.QMessage(this,input,ack=true)).mapTo[RemoveTagValueCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Nothing about the outcome comes back.
   */
  def fnfToQ(input:RemoveTagValueCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RemoveTagValueCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the removeTagValue code.
    * @see removeTagValue
    * @param input the command input
    * @return RemoveTagValueCommand.Output
    */
  protected def removeTagValueCode(input:RemoveTagValueCommand.Input):RemoveTagValueCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see removeTagValueIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def removeTagValueIfPrePassCode(input:RemoveTagValueCommand.Input):Option[RemoveTagValueCommand.Output]



  /**
    * Starts a task, called typically right after a Task has been pulled.
    *
    * Start alters durable state. A Task must have been allocated before it can be started.
    *
    * @param taskId identifies the Task to start.
    */
  def startNow(taskId:Id):Try[StartCommand.Output] = startNow(StartCommand.Input(taskId))

  /**
    * See the documentation for startNow(taskId)
    */
  def startNow(input:StartCommand.Input):Try[StartCommand.Output] = Try{startCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to start the Task
    *
    * @see start
    * @param input the command input
    * @return None if you can start, otherwise, Some(outcome)
    */
  def startIfPrePass(input:StartCommand.Input): Try[Option[StartCommand.Output]] = Try{startIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to start when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see start
    */
  def startToQ(taskId:Id):Future[StartCommand.Output] = sendToQ(StartCommand.Input(taskId))
  /**
   * Asks the queue to start the Task. The reply must be a StartCommand.Output. A timeout does not
   * stop the start from happening later.
   */
  def sendToQ(input:StartCommand.Input):Future[StartCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? StartCommand.QMessage(this,input,ack=true)).mapTo[StartCommand.Output]
  }
  /**
   * Fire-and-forget start. The caller cannot tell whether the Task was started.
   */
  def fnfToQ(input:StartCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! StartCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the start code.
    * @see start
    * @param input the command input
    * @return StartCommand.Output
    */
  protected def startCode(input:StartCommand.Input):StartCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see startIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def startIfPrePassCode(input:StartCommand.Input):Option[StartCommand.Output]



  /**
    * Saves work done (in json format) on a Task, without completing it.
    *
    * @param taskId identifies the task to save.
    * @param dataJson json data to save on the Task.
    */
  def saveNow(taskId:Id,dataJson:String):Try[SaveCommand.Output] = saveNow(SaveCommand.Input(taskId,dataJson))

  /**
    * See the documentation for saveNow(taskId,dataJson)
    */
  def saveNow(input:SaveCommand.Input):Try[SaveCommand.Output] = Try{saveCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to save to the Task
    *
    * @see save
    * @param input the command input
    * @return None if you can save, otherwise, Some(outcome)
    */
  def saveIfPrePass(input:SaveCommand.Input): Try[Option[SaveCommand.Output]] = Try{saveIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to save when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see save
    */
  def saveToQ(taskId:Id,dataJson:String):Future[SaveCommand.Output] = sendToQ(SaveCommand.Input(taskId,dataJson))
  /**
   * Asks the queue to save the json, and maps the reply to SaveCommand.Output. dataJson is passed
   * through as given; nothing here parses it.
   */
  def sendToQ(input:SaveCommand.Input):Future[SaveCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? SaveCommand.QMessage(this,input,ack=true)).mapTo[SaveCommand.Output]
  }
  /**
   * Fire-and-forget save. A rejected save is not reported.
   */
  def fnfToQ(input:SaveCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! SaveCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the save code.
    * @see save
    * @param input the command input
    * @return SaveCommand.Output
    */
  protected def saveCode(input:SaveCommand.Input):SaveCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see saveIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def saveIfPrePassCode(input:SaveCommand.Input):Option[SaveCommand.Output]

  /**
    * Records an exception that a Task encountered when doing a job.
    * The first parameter should be short, and give meaning to the second, more detailed parameter.
    *
    * Calling raiseException alters durable state.
    *
    * @param taskId identifies the Task
    * @param exceptionSummary the type of exception explained in short terms.
    * @param exceptionDetails more details on the exception, like entire stack traces, json, etc.
    */
  def raiseExceptionNow(taskId:Id,exceptionSummary:String,exceptionDetails:String):Try[RaiseExceptionCommand.Output] = raiseExceptionNow(RaiseExceptionCommand.Input(taskId,exceptionSummary,exceptionDetails))

  /**
    * See the documentation for raiseExceptionNow(taskId,exceptionSummary,exceptionDetails)
    */
  def raiseExceptionNow(input:RaiseExceptionCommand.Input):Try[RaiseExceptionCommand.Output] = Try{raiseExceptionCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to raiseException to the Task
    *
    * @see raiseException
    * @param input the command input
    * @return None if you can raiseException, otherwise, Some(outcome)
    */
  def raiseExceptionIfPrePass(input:RaiseExceptionCommand.Input): Try[Option[RaiseExceptionCommand.Output]] = Try{raiseExceptionIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to raiseException when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see raiseException
    */
  def raiseExceptionToQ(taskId:Id,exceptionSummary:String,exceptionDetails:String):Future[RaiseExceptionCommand.Output] = sendToQ(RaiseExceptionCommand.Input(taskId,exceptionSummary,exceptionDetails))
  /**
   * Asks the queue to record the exception, and expects a RaiseExceptionCommand.Output reply
   * within 30 seconds.
   */
  def sendToQ(input:RaiseExceptionCommand.Input):Future[RaiseExceptionCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RaiseExceptionCommand.QMessage(this,input,ack=true)).mapTo[RaiseExceptionCommand.Output]
  }
  /**
   * Tells the queue with ack=false. The caller gets no confirmation that the exception was
   * recorded.
   */
  def fnfToQ(input:RaiseExceptionCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RaiseExceptionCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the raiseException code.
    * @see raiseException
    * @param input the command input
    * @return RaiseExceptionCommand.Output
    */
  protected def raiseExceptionCode(input:RaiseExceptionCommand.Input):RaiseExceptionCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see raiseExceptionIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def raiseExceptionIfPrePassCode(input:RaiseExceptionCommand.Input):Option[RaiseExceptionCommand.Output]



  /**
    * Completes a Task. This should be called when the work is actually complete.
    *
    * Complete alters durable state.
    *
    * @param taskId identifies the Task.
    */
  def completeNow(taskId:Id):Try[CompleteCommand.Output] = completeNow(CompleteCommand.Input(taskId))

  /**
    * See the documentation for completeNow(taskId)
    */
  def completeNow(input:CompleteCommand.Input):Try[CompleteCommand.Output] = Try{completeCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to complete the Task
    *
    * @see complete
    * @param input the command input
    * @return None if you can complete, otherwise, Some(outcome)
    */
  def completeIfPrePass(input:CompleteCommand.Input): Try[Option[CompleteCommand.Output]] = Try{completeIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to complete when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see complete
    */
  def completeToQ(taskId:Id):Future[CompleteCommand.Output] = sendToQ(CompleteCommand.Input(taskId))
  /**
   * Asks the queue to complete the Task, and maps the reply to CompleteCommand.Output.
   */
  def sendToQ(input:CompleteCommand.Input):Future[CompleteCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? CompleteCommand.QMessage(this,input,ack=true)).mapTo[CompleteCommand.Output]
  }
  /**
   * Fire-and-forget complete. The outcome is not reported back.
   */
  def fnfToQ(input:CompleteCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! CompleteCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the complete code.
    * @see complete
    * @param input the command input
    * @return CompleteCommand.Output
    */
  protected def completeCode(input:CompleteCommand.Input):CompleteCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see completeIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def completeIfPrePassCode(input:CompleteCommand.Input):Option[CompleteCommand.Output]



  /**
    * Completes an MI or flow Task only if its children (or its child flow) are done.
    *
    * CompleteIfPossible alters durable state.
    *
    * @param taskId identifies the Task to complete.
    */
  def completeIfPossibleNow(taskId:Id):Try[CompleteIfPossibleCommand.Output] = completeIfPossibleNow(CompleteIfPossibleCommand.Input(taskId))

  /**
    * See the documentation for completeIfPossibleNow(taskId)
    */
  def completeIfPossibleNow(input:CompleteIfPossibleCommand.Input):Try[CompleteIfPossibleCommand.Output] = Try{completeIfPossibleCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to completeIfPossible to the Task
    *
    * @see completeIfPossible
    * @param input the command input
    * @return None if you can completeIfPossible, otherwise, Some(outcome)
    */
  def completeIfPossibleIfPrePass(input:CompleteIfPossibleCommand.Input): Try[Option[CompleteIfPossibleCommand.Output]] = Try{completeIfPossibleIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to completeIfPossible when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see completeIfPossible
    */
  def completeIfPossibleToQ(taskId:Id):Future[CompleteIfPossibleCommand.Output] = sendToQ(CompleteIfPossibleCommand.Input(taskId))
  /**
   * Asks the queue for completeIfPossible, and maps the reply to CompleteIfPossibleCommand.Output.
   */
  def sendToQ(input:CompleteIfPossibleCommand.Input):Future[CompleteIfPossibleCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? CompleteIfPossibleCommand.QMessage(this,input,ack=true)).mapTo[CompleteIfPossibleCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Whether the Task could be completed is not reported.
   */
  def fnfToQ(input:CompleteIfPossibleCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! CompleteIfPossibleCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the completeIfPossible code.
    * @see completeIfPossible
    * @param input the command input
    * @return CompleteIfPossibleCommand.Output
    */
  protected def completeIfPossibleCode(input:CompleteIfPossibleCommand.Input):CompleteIfPossibleCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see completeIfPossibleIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def completeIfPossibleIfPrePassCode(input:CompleteIfPossibleCommand.Input):Option[CompleteIfPossibleCommand.Output]




  /**
    * Cancels the current work on the task, if possible, and marks it as cancelled.
    *
    * @param taskId The Task to attempt to cancel
    */
  def cancelIfPossibleNow(taskId:Id):Try[CancelIfPossibleCommand.Output] = cancelIfPossibleNow(CancelIfPossibleCommand.Input(taskId))

  /**
    * See the documentation for cancelIfPossibleNow(taskId)
    */
  def cancelIfPossibleNow(input:CancelIfPossibleCommand.Input):Try[CancelIfPossibleCommand.Output] = Try{cancelIfPossibleCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to cancelIfPossible to the Task
    *
    * @see cancelIfPossible
    * @param input the command input
    * @return None if you can cancelIfPossible, otherwise, Some(outcome)
    */
  def cancelIfPossibleIfPrePass(input:CancelIfPossibleCommand.Input): Try[Option[CancelIfPossibleCommand.Output]] = Try{cancelIfPossibleIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to cancelIfPossible when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see cancelIfPossible
    */
  def cancelIfPossibleToQ(taskId:Id):Future[CancelIfPossibleCommand.Output] = sendToQ(CancelIfPossibleCommand.Input(taskId))
  /**
   * Asks the queue for cancelIfPossible, and expects a CancelIfPossibleCommand.Output reply.
   */
  def sendToQ(input:CancelIfPossibleCommand.Input):Future[CancelIfPossibleCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? CancelIfPossibleCommand.QMessage(this,input,ack=true)).mapTo[CancelIfPossibleCommand.Output]
  }
  /**
   * Fire-and-forget. Whether the cancel was possible stays unknown to the caller.
   */
  def fnfToQ(input:CancelIfPossibleCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! CancelIfPossibleCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the cancelIfPossible code.
    * @see cancelIfPossible
    * @param input the command input
    * @return CancelIfPossibleCommand.Output
    */
  protected def cancelIfPossibleCode(input:CancelIfPossibleCommand.Input):CancelIfPossibleCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see cancelIfPossibleIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def cancelIfPossibleIfPrePassCode(input:CancelIfPossibleCommand.Input):Option[CancelIfPossibleCommand.Output]



  /**
    * Cancels the Task immediately.
    *
    * No attempt is made to intelligently repair the situation, if this is a worry, you should use
    * CancelIfPossible.
    *
    * Cancel alters durable state.
    *
    * @param taskId The Task to cancel
    */
  def cancelNow(taskId:Id,reason:Option[String] = None,whoDidIt:Option[String] = None):Try[CancelCommand.Output] = cancelNow(CancelCommand.Input(taskId,reason,whoDidIt))

  /**
    * See the documentation for cancelNow(taskId)
    */
  def cancelNow(input:CancelCommand.Input):Try[CancelCommand.Output] = Try{cancelCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to cancel to the Task
    *
    * @see cancel
    * @param input the command input
    * @return None if you can cancel, otherwise, Some(outcome)
    */
  def cancelIfPrePass(input:CancelCommand.Input): Try[Option[CancelCommand.Output]] = Try{cancelIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to cancel when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see cancel
    */
  def cancelToQ(taskId:Id,reason:Option[String] = None,whoDidIt:Option[String] = None):Future[CancelCommand.Output] = sendToQ(CancelCommand.Input(taskId,reason,whoDidIt))
  /**
   * Asks the queue to cancel. reason and whoDidIt travel inside the input as given, None included.
   */
  def sendToQ(input:CancelCommand.Input):Future[CancelCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? CancelCommand.QMessage(this,input,ack=true)).mapTo[CancelCommand.Output]
  }
  /**
   * Fire-and-forget cancel. No reply is requested.
   */
  def fnfToQ(input:CancelCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! CancelCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the cancel code.
    * @see cancel
    * @param input the command input
    * @return CancelCommand.Output
    */
  protected def cancelCode(input:CancelCommand.Input):CancelCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see cancelIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def cancelIfPrePassCode(input:CancelCommand.Input):Option[CancelCommand.Output]



  /**
    * Forces a Task to be Completed.
    *
    * ForceComplete alters durable state.
    *
    * @param taskId The Task to complete
    * @param comment A comment to leave on the Task as a log of what happened, and what a worker might have done to fix the situation
    */
  def forceCompleteNow(taskId:Id,comment:Option[String] = None):Try[ForceCompleteCommand.Output] = forceCompleteNow(ForceCompleteCommand.Input(taskId,comment))

  /**
    * See the documentation for forceCompleteNow(taskId)
    */
  def forceCompleteNow(input:ForceCompleteCommand.Input):Try[ForceCompleteCommand.Output] = Try{forceCompleteCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to forceComplete to the Task
    *
    * @see forceComplete
    * @param input the command input
    * @return None if you can forceComplete, otherwise, Some(outcome)
    */
  def forceCompleteIfPrePass(input:ForceCompleteCommand.Input): Try[Option[ForceCompleteCommand.Output]] = Try{forceCompleteIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to forceComplete when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see forceComplete
    */
  def forceCompleteToQ(taskId:Id,comment:Option[String] = None):Future[ForceCompleteCommand.Output] = sendToQ(ForceCompleteCommand.Input(taskId,comment))
  /**
   * Asks the queue to force completion, and maps the reply to ForceCompleteCommand.Output.
   */
  def sendToQ(input:ForceCompleteCommand.Input):Future[ForceCompleteCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ForceCompleteCommand.QMessage(this,input,ack=true)).mapTo[ForceCompleteCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Nothing about the forced completion comes back.
   */
  def fnfToQ(input:ForceCompleteCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ForceCompleteCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the forceComplete code.
    * @see forceComplete
    * @param input the command input
    * @return ForceCompleteCommand.Output
    */
  protected def forceCompleteCode(input:ForceCompleteCommand.Input):ForceCompleteCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see forceCompleteIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def forceCompleteIfPrePassCode(input:ForceCompleteCommand.Input):Option[ForceCompleteCommand.Output]



  /**
    * Saves the output json on the task and Completes it. Just a shorthand
    * for a Save and Complete operation.
    *
    * @param taskId Identifies the Task
    */
  def saveAndCompleteNow(taskId:Id,outputJson:String):Try[SaveAndCompleteCommand.Output] = saveAndCompleteNow(SaveAndCompleteCommand.Input(taskId,outputJson))

  /**
    * See the documentation for saveAndCompleteNow(taskId)
    */
  def saveAndCompleteNow(input:SaveAndCompleteCommand.Input):Try[SaveAndCompleteCommand.Output] = Try{saveAndCompleteCode(input)}

  /**
    * Runs the pre-flight phase and returns any validation problems that pre-exist in the system,
    * before trying to saveAndComplete to the Task
    *
    * @see saveAndComplete
    * @param input the command input
    * @return None if you can saveAndComplete, otherwise, Some(outcome)
    */
  def saveAndCompleteIfPrePass(input:SaveAndCompleteCommand.Input): Try[Option[SaveAndCompleteCommand.Output]] = Try{saveAndCompleteIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to saveAndComplete when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see saveAndComplete
    */
  def saveAndCompleteToQ(taskId:Id,outputJson:String):Future[SaveAndCompleteCommand.Output] = sendToQ(SaveAndCompleteCommand.Input(taskId,outputJson))
  /**
   * Asks the queue for saveAndComplete, with the same timeout and reply type rules as the other
   * overloads.
   */
  def sendToQ(input:SaveAndCompleteCommand.Input):Future[SaveAndCompleteCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? SaveAndCompleteCommand.QMessage(this,input,ack=true)).mapTo[SaveAndCompleteCommand.Output]
  }
  /**
   * Fire-and-forget. Neither the save nor the completion is confirmed.
   */
  def fnfToQ(input:SaveAndCompleteCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! SaveAndCompleteCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the saveAndComplete code.
    * @see saveAndComplete
    * @param input the command input
    * @return SaveAndCompleteCommand.Output
    */
  protected def saveAndCompleteCode(input:SaveAndCompleteCommand.Input):SaveAndCompleteCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see saveAndCompleteIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def saveAndCompleteIfPrePassCode(input:SaveAndCompleteCommand.Input):Option[SaveAndCompleteCommand.Output]



  /**
    * Runs the Rechecks on a Task, potentially transitioning the Task into a new phase
    */
  def recheckNow(taskId:Id):Try[RecheckCommand.Output] = recheckNow(RecheckCommand.Input(taskId))

  /**
   * Runs recheckCode on the calling thread. Anything it throws comes back as a Failure instead of
   * propagating.
   */
  def recheckNow(input:RecheckCommand.Input):Try[RecheckCommand.Output] = Try{recheckCode(input)}

  /**
   * Runs only the pre-flight check. Success(None) means recheck may go ahead.
   * Success(Some(output)) is the result to return without running it. Failure means the check
   * itself threw.
   */
  def recheckIfPrePass(input:RecheckCommand.Input): Try[Option[RecheckCommand.Output]] = Try{recheckIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to recheck when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see recheck
    */
  def recheckToQ(taskId:Id):Future[RecheckCommand.Output] = sendToQ(RecheckCommand.Input(taskId))
  /**
   * Asks the queue to recheck, and maps the reply to RecheckCommand.Output.
   */
  def sendToQ(input:RecheckCommand.Input):Future[RecheckCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RecheckCommand.QMessage(this,input,ack=true)).mapTo[RecheckCommand.Output]
  }
  /**
   * Fire-and-forget recheck. Any resulting phase change is not reported here.
   */
  def fnfToQ(input:RecheckCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RecheckCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the recheck code.
    * @see recheck
    * @param input the command input
    * @return RecheckCommand.Output
    */
  protected def recheckCode(input:RecheckCommand.Input):RecheckCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see recheckIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def recheckIfPrePassCode(input:RecheckCommand.Input):Option[RecheckCommand.Output]


  /**
    * Rescues a Task that is in exception or in the exit queue, merging the given output into it.
    *
    * @param taskId Identifies the Task
    */
  def rescueNow(taskId:Id,outputJson:String):Try[RescueCommand.Output] = rescueNow(RescueCommand.Input(taskId,outputJson))

  /**
   * Runs rescueCode on the calling thread, with exceptions captured as Failure.
   */
  def rescueNow(input:RescueCommand.Input):Try[RescueCommand.Output] = Try{rescueCode(input)}

  /**
   * Pre-flight only. None lets rescue proceed, and Some(output) is an early result.
   */
  def rescueIfPrePass(input:RescueCommand.Input): Try[Option[RescueCommand.Output]] = Try{rescueIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to rescue when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see rescue
    */
  def rescueToQ(taskId:Id,outputJson:String):Future[RescueCommand.Output] = sendToQ(RescueCommand.Input(taskId,outputJson))
  /**
   * Asks the queue to rescue, and maps the reply to RescueCommand.Output.
   */
  def sendToQ(input:RescueCommand.Input):Future[RescueCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RescueCommand.QMessage(this,input,ack=true)).mapTo[RescueCommand.Output]
  }
  /**
   * Tells the queue with ack=false. No rescue result comes back.
   */
  def fnfToQ(input:RescueCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RescueCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the rescue code.
    * @see rescue
    * @param input the command input
    * @return RescueCommand.Output
    */
  protected def rescueCode(input:RescueCommand.Input):RescueCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see rescueIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def rescueIfPrePassCode(input:RescueCommand.Input):Option[RescueCommand.Output]



  /**
    * Changes the priority of the task.
    * ChangePriority alters durable state.
    *
    * @param taskId Identifies the Task
    * @param priority the new priority
    * @param whoDidIt The user changing the priority
    */
  def changePriorityNow(taskId:Id,priority:Int,whoDidIt:Option[String] = None):Try[ChangePriorityCommand.Output] = changePriorityNow(ChangePriorityCommand.Input(taskId,priority,whoDidIt))

  /**
   * Runs changePriorityCode on the calling thread. This layer passes any Int priority through
   * unchecked.
   */
  def changePriorityNow(input:ChangePriorityCommand.Input):Try[ChangePriorityCommand.Output] = Try{changePriorityCode(input)}

  /**
   * Pre-flight only. None lets changePriority proceed, and Some(output) is an early result.
   */
  def changePriorityIfPrePass(input:ChangePriorityCommand.Input): Try[Option[ChangePriorityCommand.Output]] = Try{changePriorityIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to changePriority when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see changePriority
    */
  def changePriorityToQ(taskId:Id,priority:Int,whoDidIt:Option[String] = None):Future[ChangePriorityCommand.Output] = sendToQ(ChangePriorityCommand.Input(taskId,priority,whoDidIt))
  /**
   * Asks the queue to change priority, and maps the reply to ChangePriorityCommand.Output.
   */
  def sendToQ(input:ChangePriorityCommand.Input):Future[ChangePriorityCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ChangePriorityCommand.QMessage(this,input,ack=true)).mapTo[ChangePriorityCommand.Output]
  }
  /**
   * Fire-and-forget. The priority change is not confirmed.
   */
  def fnfToQ(input:ChangePriorityCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ChangePriorityCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the changePriority code.
    * @see changePriority
    * @param input the command input
    * @return ChangePriorityCommand.Output
    */
  protected def changePriorityCode(input:ChangePriorityCommand.Input):ChangePriorityCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see changePriorityIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def changePriorityIfPrePassCode(input:ChangePriorityCommand.Input):Option[ChangePriorityCommand.Output]



  /**
    * Retries a task that is in exception.
    *
    * @param taskId Identifies the task
    */
  def retryNow(taskId:Id):Try[RetryCommand.Output] = retryNow(RetryCommand.Input(taskId))

  /**
   * Runs retryCode on the calling thread, with exceptions captured as Failure.
   */
  def retryNow(input:RetryCommand.Input):Try[RetryCommand.Output] = Try{retryCode(input)}

  /**
   * Pre-flight only. None lets retry proceed, and Some(output) is an early result.
   */
  def retryIfPrePass(input:RetryCommand.Input): Try[Option[RetryCommand.Output]] = Try{retryIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to retry when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see retry
    */
  def retryToQ(taskId:Id):Future[RetryCommand.Output] = sendToQ(RetryCommand.Input(taskId))
  /**
   * Asks the queue to retry, and maps the reply to RetryCommand.Output.
   */
  def sendToQ(input:RetryCommand.Input):Future[RetryCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RetryCommand.QMessage(this,input,ack=true)).mapTo[RetryCommand.Output]
  }
  /**
   * Tells the queue with ack=false. The caller never learns whether the retry happened.
   */
  def fnfToQ(input:RetryCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RetryCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the retry code.
    * @see retry
    * @param input the command input
    * @return RetryCommand.Output
    */
  protected def retryCode(input:RetryCommand.Input):RetryCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see retryIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def retryIfPrePassCode(input:RetryCommand.Input):Option[RetryCommand.Output]



  /**
    * Suspends a Task. Tasks should be Suspended when some issue is interrupting the work continuing forward,
    * but when the issue is something temporary, that is expected to go away.
    *
    * @param taskId Identifies the Task
    * @param reason What set of circumstances caused this suspension.
    */
  def suspendNow(taskId:Id,reason:Option[String] = None):Try[SuspendCommand.Output] = suspendNow(SuspendCommand.Input(taskId,reason))

  /**
   * Runs suspendCode on the calling thread, with exceptions captured as Failure.
   */
  def suspendNow(input:SuspendCommand.Input):Try[SuspendCommand.Output] = Try{suspendCode(input)}

  /**
   * Pre-flight only. None lets suspend proceed, and Some(output) is an early result.
   */
  def suspendIfPrePass(input:SuspendCommand.Input): Try[Option[SuspendCommand.Output]] = Try{suspendIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to suspend when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see suspend
    */
  def suspendToQ(taskId:Id,reason:Option[String] = None):Future[SuspendCommand.Output] = sendToQ(SuspendCommand.Input(taskId,reason))
  /**
   * Asks the queue to suspend, and maps the reply to SuspendCommand.Output.
   */
  def sendToQ(input:SuspendCommand.Input):Future[SuspendCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? SuspendCommand.QMessage(this,input,ack=true)).mapTo[SuspendCommand.Output]
  }
  /**
   * Fire-and-forget suspend. No reply is requested.
   */
  def fnfToQ(input:SuspendCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! SuspendCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the suspend code.
    * @see suspend
    * @param input the command input
    * @return SuspendCommand.Output
    */
  protected def suspendCode(input:SuspendCommand.Input):SuspendCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see suspendIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def suspendIfPrePassCode(input:SuspendCommand.Input):Option[SuspendCommand.Output]



  /**
    * Resumes a Task.
    *
    * @param taskId Identifies the Task
    */
  def resumeNow(taskId:Id):Try[ResumeCommand.Output] = resumeNow(ResumeCommand.Input(taskId))

  /**
   * Runs resumeCode on the calling thread, with exceptions captured as Failure.
   */
  def resumeNow(input:ResumeCommand.Input):Try[ResumeCommand.Output] = Try{resumeCode(input)}

  /**
   * Pre-flight only. None lets resume proceed, and Some(output) is an early result.
   */
  def resumeIfPrePass(input:ResumeCommand.Input): Try[Option[ResumeCommand.Output]] = Try{resumeIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to resume when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see resume
    */
  def resumeToQ(taskId:Id):Future[ResumeCommand.Output] = sendToQ(ResumeCommand.Input(taskId))
  /**
   * Asks the queue to resume, and maps the reply to ResumeCommand.Output.
   */
  def sendToQ(input:ResumeCommand.Input):Future[ResumeCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ResumeCommand.QMessage(this,input,ack=true)).mapTo[ResumeCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Resumption is not confirmed.
   */
  def fnfToQ(input:ResumeCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ResumeCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the resume code.
    * @see resume
    * @param input the command input
    * @return ResumeCommand.Output
    */
  protected def resumeCode(input:ResumeCommand.Input):ResumeCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see resumeIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def resumeIfPrePassCode(input:ResumeCommand.Input):Option[ResumeCommand.Output]



  /**
    * Deallocates a Task, removing it from the user it was assigned to.
    *
    * @param taskId Identifies the Task
    * @param whoDidItUserName Who did it, or may be None if 'me', the user that owns the task.
    */
  def deallocateNow(taskId:Id,whoDidItUserName:Option[String] = None):Try[DeallocateCommand.Output] = deallocateNow(DeallocateCommand.Input(taskId,whoDidItUserName))

  /**
   * Runs deallocateCode on the calling thread, with exceptions captured as Failure.
   */
  def deallocateNow(input:DeallocateCommand.Input):Try[DeallocateCommand.Output] = Try{deallocateCode(input)}

  /**
   * Pre-flight only. None lets deallocate proceed, and Some(output) is an early result.
   */
  def deallocateIfPrePass(input:DeallocateCommand.Input): Try[Option[DeallocateCommand.Output]] = Try{deallocateIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to deallocate when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see deallocate
    */
  def deallocateToQ(taskId:Id,whoDidItUserName:Option[String] = None):Future[DeallocateCommand.Output] = sendToQ(DeallocateCommand.Input(taskId,whoDidItUserName))
  /**
   * Asks BigBossCommandQueue, unlike deallocateAll, and maps the reply to
   * DeallocateCommand.Output.
   */
  def sendToQ(input:DeallocateCommand.Input):Future[DeallocateCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? DeallocateCommand.QMessage(this,input,ack=true)).mapTo[DeallocateCommand.Output]
  }
  /**
   * Fire-and-forget deallocate. The outcome is not reported.
   */
  def fnfToQ(input:DeallocateCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! DeallocateCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the deallocate code.
    * @see deallocate
    * @param input the command input
    * @return DeallocateCommand.Output
    */
  protected def deallocateCode(input:DeallocateCommand.Input):DeallocateCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see deallocateIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def deallocateIfPrePassCode(input:DeallocateCommand.Input):Option[DeallocateCommand.Output]



  /**
    * Deallocates all of a Users tasks from those tasks.
    *
    * @param userName The owner of the tasks to deallocate
    * @param whoDidItUserName Who did it, or may be None if 'me', the user that owns the task.
    */
  def deallocateAllNow(userName:String,whoDidItUserName:Option[String] = None):Try[DeallocateAllCommand.Output] = deallocateAllNow(DeallocateAllCommand.Input(userName,whoDidItUserName))

  /**
   * Runs deallocateAllCode on the calling thread. The input names a user, not a Task.
   */
  def deallocateAllNow(input:DeallocateAllCommand.Input):Try[DeallocateAllCommand.Output] = Try{deallocateAllCode(input)}

  /**
   * Pre-flight only. None lets deallocateAll proceed, and Some(output) is an early result.
   */
  def deallocateAllIfPrePass(input:DeallocateAllCommand.Input): Try[Option[DeallocateAllCommand.Output]] = Try{deallocateAllIfPrePassCode(input)}

  /**
    * This will use the ValeyDomainCommandQueue to deallocateAll when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see deallocateAll
    */
  def deallocateAllToQ(userName:String,whoDidItUserName:Option[String] = None):Future[DeallocateAllCommand.Output] = sendToQ(DeallocateAllCommand.Input(userName,whoDidItUserName))
  /**
   * Unlike every other command in this set, deallocateAll is asked of ValeyDomainCommandQueue, not
   * BigBossCommandQueue. The same 30 second timeout and mapTo rules apply.
   */
  def sendToQ(input:DeallocateAllCommand.Input):Future[DeallocateAllCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? DeallocateAllCommand.QMessage(this,input,ack=true)).mapTo[DeallocateAllCommand.Output]
  }
  /**
   * Also goes to ValeyDomainCommandQueue, a different actor from the one receiving every other
   * fire-and-forget command here.
   */
  def fnfToQ(input:DeallocateAllCommand.Input):Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! DeallocateAllCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the deallocateAll code.
    * @see deallocateAll
    * @param input the command input
    * @return DeallocateAllCommand.Output
    */
  protected def deallocateAllCode(input:DeallocateAllCommand.Input):DeallocateAllCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see deallocateAllIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def deallocateAllIfPrePassCode(input:DeallocateAllCommand.Input):Option[DeallocateAllCommand.Output]



  /**
    * Assigns the Task to a user.
    *
    * @param taskId Identifies the Task
    * @param toUserName The user to give the task to
    */
  def assignNow(taskId:Id,toUserName:String,whoDidItUserName:Option[String] = None):Try[AssignCommand.Output] = assignNow(AssignCommand.Input(taskId,toUserName,whoDidItUserName))

  /**
   * Runs assignCode on the calling thread, with exceptions captured as Failure.
   */
  def assignNow(input:AssignCommand.Input):Try[AssignCommand.Output] = Try{assignCode(input)}

  /**
   * Pre-flight only. None lets assign proceed, and Some(output) is an early result.
   */
  def assignIfPrePass(input:AssignCommand.Input): Try[Option[AssignCommand.Output]] = Try{assignIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to assign when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see assign
    */
  def assignToQ(taskId:Id,toUserName:String,whoDidItUserName:Option[String] = None):Future[AssignCommand.Output] = sendToQ(AssignCommand.Input(taskId,toUserName,whoDidItUserName))
  /**
   * Asks the queue to assign, and maps the reply to AssignCommand.Output.
   */
  def sendToQ(input:AssignCommand.Input):Future[AssignCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? AssignCommand.QMessage(this,input,ack=true)).mapTo[AssignCommand.Output]
  }
  /**
   * Fire-and-forget assign. Whether the user got the Task is not reported.
   */
  def fnfToQ(input:AssignCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! AssignCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the assign code.
    * @see assign
    * @param input the command input
    * @return AssignCommand.Output
    */
  protected def assignCode(input:AssignCommand.Input):AssignCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see assignIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def assignIfPrePassCode(input:AssignCommand.Input):Option[AssignCommand.Output]



  /**
    * Reassigns the Task to a user.
    *
    * @param taskId Identifies the Task
    * @param toUserName The user to give the task to
    */
  def reassignNow(taskId:Id,toUserName:String,whoDidItUserName:Option[String]= None):Try[ReassignCommand.Output] = reassignNow(ReassignCommand.Input(taskId,toUserName,whoDidItUserName))

  /**
   * Runs reassignCode on the calling thread, with exceptions captured as Failure.
   */
  def reassignNow(input:ReassignCommand.Input):Try[ReassignCommand.Output] = Try{reassignCode(input)}

  /**
   * Pre-flight only. None lets reassign proceed, and Some(output) is an early result.
   */
  def reassignIfPrePass(input:ReassignCommand.Input): Try[Option[ReassignCommand.Output]] = Try{reassignIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to reassign when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see reassign
    */
  def reassignToQ(taskId:Id,toUserName:String,whoDidItUserName:Option[String]= None):Future[ReassignCommand.Output] = sendToQ(ReassignCommand.Input(taskId,toUserName,whoDidItUserName))
  /**
   * Asks the queue to reassign, and maps the reply to ReassignCommand.Output.
   */
  def sendToQ(input:ReassignCommand.Input):Future[ReassignCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ReassignCommand.QMessage(this,input,ack=true)).mapTo[ReassignCommand.Output]
  }
  /**
   * Tells the queue with ack=false. The reassignment is not confirmed.
   */
  def fnfToQ(input:ReassignCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ReassignCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the reassign code.
    * @see reassign
    * @param input the command input
    * @return ReassignCommand.Output
    */
  protected def reassignCode(input:ReassignCommand.Input):ReassignCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see reassignIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def reassignIfPrePassCode(input:ReassignCommand.Input):Option[ReassignCommand.Output]


  /**
    * Pulls a Task of the given FlowNet on behalf of a Team.
    *
    * @param teamCode the teamCode of the Team doing the pulling.
    * @param fqFlowName Fully-Qualified (locationCode::flowName) name of the flow to pull the task from.
    * @param taskName The name of the FlowNet requested
    * @param userName The User doing the request
    */
  def pullForTeamNow(teamCode:String,fqFlowName:String,taskName:String,userName:String):Try[PullForTeamCommand.Output] = pullForTeamNow(PullForTeamCommand.Input(teamCode,fqFlowName,taskName,userName))

  /**
   * Runs pullForTeamCode on the calling thread. The pulled Task's details are in the Output, so a
   * Failure means none are available.
   */
  def pullForTeamNow(input:PullForTeamCommand.Input):Try[PullForTeamCommand.Output] = Try{pullForTeamCode(input)}

  /**
   * Pre-flight only. None lets pullForTeam proceed, and Some(output) is an early result.
   */
  def pullForTeamIfPrePass(input:PullForTeamCommand.Input): Try[Option[PullForTeamCommand.Output]] = Try{pullForTeamIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to pullForTeam when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see pullForTeam
    */
  def pullForTeamToQ(teamCode:String,fqFlowName:String,taskName:String,userName:String):Future[PullForTeamCommand.Output] = sendToQ(PullForTeamCommand.Input(teamCode,fqFlowName,taskName,userName))
  /**
   * Asks the queue to pull for a team. The Future's PullForTeamCommand.Output is the only way to
   * see what was pulled.
   */
  def sendToQ(input:PullForTeamCommand.Input):Future[PullForTeamCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? PullForTeamCommand.QMessage(this,input,ack=true)).mapTo[PullForTeamCommand.Output]
  }
  /**
   * Fire-and-forget pull. The Output is discarded, so the caller cannot tell which Task, if any,
   * was pulled.
   */
  def fnfToQ(input:PullForTeamCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! PullForTeamCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the pullForTeam code.
    * @see pullForTeam
    * @param input the command input
    * @return PullForTeamCommand.Output
    */
  protected def pullForTeamCode(input:PullForTeamCommand.Input):PullForTeamCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see pullForTeamIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def pullForTeamIfPrePassCode(input:PullForTeamCommand.Input):Option[PullForTeamCommand.Output]



  /**
    * Pulls a Task of the given FlowNet for a user.
    *
    * @param fqFlowName Fully-Qualified (locationCode::flowName) name of the flow to pull the task from.
    * @param taskName The name of the FlowNet requested
    * @param userName The User doing the request.
    */
  def pullNow(fqFlowName:String,taskName:String,userName:String):Try[PullCommand.Output] = pullNow(PullCommand.Input(fqFlowName,taskName,userName))

  /**
   * Runs pullCode on the calling thread, with exceptions captured as Failure.
   */
  def pullNow(input:PullCommand.Input):Try[PullCommand.Output] = Try{pullCode(input)}

  /**
   * Pre-flight only. None lets pull proceed, and Some(output) is an early result.
   */
  def pullIfPrePass(input:PullCommand.Input): Try[Option[PullCommand.Output]] = Try{pullIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to pull when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see pull
    */
  def pullToQ(fqFlowName:String,taskName:String,userName:String):Future[PullCommand.Output] = sendToQ(PullCommand.Input(fqFlowName,taskName,userName))
  /**
   * Asks the queue to pull. The reply must be a PullCommand.Output, which carries the pull result.
   */
  def sendToQ(input:PullCommand.Input):Future[PullCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? PullCommand.QMessage(this,input,ack=true)).mapTo[PullCommand.Output]
  }
  /**
   * Fire-and-forget pull. Whatever was pulled is not reported back.
   */
  def fnfToQ(input:PullCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! PullCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the pull code.
    * @see pull
    * @param input the command input
    * @return PullCommand.Output
    */
  protected def pullCode(input:PullCommand.Input):PullCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see pullIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def pullIfPrePassCode(input:PullCommand.Input):Option[PullCommand.Output]



  /**
    * Pulls any queued Task of the given Flow for a user.
    *
    * @param userName The User doing the work.
    * @param fqFlowName Fully-Qualified (locationCode::flowName) name of the Flow to pull the Task from
    */
  def pullAnyNow(userName:String,fqFlowName:String):Try[PullAnyCommand.Output] = pullAnyNow(PullAnyCommand.Input(userName,fqFlowName))

  /**
   * Runs pullAnyCode on the calling thread, with exceptions captured as Failure.
   */
  def pullAnyNow(input:PullAnyCommand.Input):Try[PullAnyCommand.Output] = Try{pullAnyCode(input)}

  /**
   * Pre-flight only. None lets pullAny proceed, and Some(output) is an early result.
   */
  def pullAnyIfPrePass(input:PullAnyCommand.Input): Try[Option[PullAnyCommand.Output]] = Try{pullAnyIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to pullAny when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see pullAny
    */
  def pullAnyToQ(userName:String,fqFlowName:String):Future[PullAnyCommand.Output] = sendToQ(PullAnyCommand.Input(userName,fqFlowName))
  /**
   * Asks the queue to pull any Task, and maps the reply to PullAnyCommand.Output.
   */
  def sendToQ(input:PullAnyCommand.Input):Future[PullAnyCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? PullAnyCommand.QMessage(this,input,ack=true)).mapTo[PullAnyCommand.Output]
  }
  /**
   * Fire-and-forget. The pulled Task, if any, is not reported.
   */
  def fnfToQ(input:PullAnyCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! PullAnyCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the pullAny code.
    * @see pullAny
    * @param input the command input
    * @return PullAnyCommand.Output
    */
  protected def pullAnyCode(input:PullAnyCommand.Input):PullAnyCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see pullAnyIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def pullAnyIfPrePassCode(input:PullAnyCommand.Input):Option[PullAnyCommand.Output]



  /**
    * Pulls the indicated task for the given user.
    *
    * @param taskId Identifies the Task
    * @param userName The User picking the task
    */
  def pullTaskNow(taskId:Id,userName:String):Try[PullTaskCommand.Output] = pullTaskNow(PullTaskCommand.Input(taskId,userName))

  /**
   * Runs pullTaskCode on the calling thread, for one Task named by id.
   */
  def pullTaskNow(input:PullTaskCommand.Input):Try[PullTaskCommand.Output] = Try{pullTaskCode(input)}

  /**
   * Pre-flight only. None lets pullTask proceed, and Some(output) is an early result.
   */
  def pullTaskIfPrePass(input:PullTaskCommand.Input): Try[Option[PullTaskCommand.Output]] = Try{pullTaskIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to pullTask when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see pullTask
    */
  def pullTaskToQ(taskId:Id,userName:String):Future[PullTaskCommand.Output] = sendToQ(PullTaskCommand.Input(taskId,userName))
  /**
   * Asks the queue to pull the given Task, and maps the reply to PullTaskCommand.Output.
   */
  def sendToQ(input:PullTaskCommand.Input):Future[PullTaskCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? PullTaskCommand.QMessage(this,input,ack=true)).mapTo[PullTaskCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Whether the Task was pulled is not reported.
   */
  def fnfToQ(input:PullTaskCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! PullTaskCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the pullTask code.
    * @see pullTask
    * @param input the command input
    * @return PullTaskCommand.Output
    */
  protected def pullTaskCode(input:PullTaskCommand.Input):PullTaskCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see pullTaskIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def pullTaskIfPrePassCode(input:PullTaskCommand.Input):Option[PullTaskCommand.Output]



  /**
    * Pulls the next task and starts it.
    *
    * @param userName user doing the work
    * @param fqFlowName fully qualified flowName (locationCode::flowName) of the flow to start work on.
    */
  def startNextNow(userName:String,fqFlowName:String,taskName:String):Try[StartNextCommand.Output] = startNextNow(StartNextCommand.Input(userName,fqFlowName,taskName))

  /**
   * Runs startNextCode on the calling thread, with exceptions captured as Failure.
   */
  def startNextNow(input:StartNextCommand.Input):Try[StartNextCommand.Output] = Try{startNextCode(input)}

  /**
   * Pre-flight only. None lets startNext proceed, and Some(output) is an early result.
   */
  def startNextIfPrePass(input:StartNextCommand.Input): Try[Option[StartNextCommand.Output]] = Try{startNextIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to startNext when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see startNext
    */
  def startNextToQ(userName:String,fqFlowName:String,taskName:String):Future[StartNextCommand.Output] = sendToQ(StartNextCommand.Input(userName,fqFlowName,taskName))
  /**
   * Asks the queue for startNext. The reply's StartNextCommand.Output is the only view of what was
   * started.
   */
  def sendToQ(input:StartNextCommand.Input):Future[StartNextCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? StartNextCommand.QMessage(this,input,ack=true)).mapTo[StartNextCommand.Output]
  }
  /**
   * Fire-and-forget. The started Task, if any, is not reported.
   */
  def fnfToQ(input:StartNextCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! StartNextCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the startNext code.
    * @see startNext
    * @param input the command input
    * @return StartNextCommand.Output
    */
  protected def startNextCode(input:StartNextCommand.Input):StartNextCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see startNextIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def startNextIfPrePassCode(input:StartNextCommand.Input):Option[StartNextCommand.Output]



  /**
    * Pulls the next task and starts it.
    *
    * @param userName user doing the work
    * @param fqFlowName fully qualified flowName (locationCode::flowName) of the flow to start work on.
    */
  def nextInlineNow(userName:String,fqFlowName:String,taskName:String):Try[NextInlineCommand.Output] = nextInlineNow(NextInlineCommand.Input(userName,fqFlowName,taskName))

  /**
   * Runs nextInlineCode on the calling thread, with exceptions captured as Failure.
   */
  def nextInlineNow(input:NextInlineCommand.Input):Try[NextInlineCommand.Output] = Try{nextInlineCode(input)}

  /**
   * Pre-flight only. None lets nextInline proceed, and Some(output) is an early result.
   */
  def nextInlineIfPrePass(input:NextInlineCommand.Input): Try[Option[NextInlineCommand.Output]] = Try{nextInlineIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to nextInline when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see nextInline
    */
  def nextInlineToQ(userName:String,fqFlowName:String,taskName:String):Future[NextInlineCommand.Output] = sendToQ(NextInlineCommand.Input(userName,fqFlowName,taskName))
  /**
   * Asks the queue for nextInline, and maps the reply to NextInlineCommand.Output.
   */
  def sendToQ(input:NextInlineCommand.Input):Future[NextInlineCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? NextInlineCommand.QMessage(this,input,ack=true)).mapTo[NextInlineCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Nothing about the next Task comes back.
   */
  def fnfToQ(input:NextInlineCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! NextInlineCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the nextInline code.
    * @see nextInline
    * @param input the command input
    * @return NextInlineCommand.Output
    */
  protected def nextInlineCode(input:NextInlineCommand.Input):NextInlineCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see nextInlineIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def nextInlineIfPrePassCode(input:NextInlineCommand.Input):Option[NextInlineCommand.Output]



  /**
    * Pulls the next task for a team and starts it.
    *
    * @param teamCode teamCode the teamCode doing the work
    * @param fqFlowName fully qualified flowName (locationCode::flowName) of the flow to start work on.
    * @param taskName task name
    * @param userName user doing something
    */
  def nextInlineForTeamNow(teamCode:String,fqFlowName:String,taskName:String,userName:String):Try[NextInlineForTeamCommand.Output] = nextInlineForTeamNow(NextInlineForTeamCommand.Input(teamCode,fqFlowName,taskName,userName))

  /**
   * Runs nextInlineForTeamCode on the calling thread, with exceptions captured as Failure.
   */
  def nextInlineForTeamNow(input:NextInlineForTeamCommand.Input):Try[NextInlineForTeamCommand.Output] = Try{nextInlineForTeamCode(input)}

  /**
   * Pre-flight only. None lets nextInlineForTeam proceed, and Some(output) is an early result.
   */
  def nextInlineForTeamIfPrePass(input:NextInlineForTeamCommand.Input): Try[Option[NextInlineForTeamCommand.Output]] = Try{nextInlineForTeamIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to nextInlineForTeam when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see nextInlineForTeam
    */
  def nextInlineForTeamToQ(teamCode:String,fqFlowName:String,taskName:String,userName:String):Future[NextInlineForTeamCommand.Output] = sendToQ(NextInlineForTeamCommand.Input(teamCode,fqFlowName,taskName,userName))
  /**
   * Asks the queue for nextInlineForTeam, and maps the reply to NextInlineForTeamCommand.Output.
   */
  def sendToQ(input:NextInlineForTeamCommand.Input):Future[NextInlineForTeamCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? NextInlineForTeamCommand.QMessage(this,input,ack=true)).mapTo[NextInlineForTeamCommand.Output]
  }
  /**
   * Fire-and-forget. The team's next Task is not reported.
   */
  def fnfToQ(input:NextInlineForTeamCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! NextInlineForTeamCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the nextInlineForTeam code.
    * @see nextInlineForTeam
    * @param input the command input
    * @return NextInlineForTeamCommand.Output
    */
  protected def nextInlineForTeamCode(input:NextInlineForTeamCommand.Input):NextInlineForTeamCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see nextInlineForTeamIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def nextInlineForTeamIfPrePassCode(input:NextInlineForTeamCommand.Input):Option[NextInlineForTeamCommand.Output]



  /**
    * Requests a deferred task to proceed.
    *
    * @param taskId Identifies the Task
    */
  def proceedNow(taskId:Id):Try[ProceedCommand.Output] = proceedNow(ProceedCommand.Input(taskId))

  /**
   * Runs proceedCode on the calling thread, with exceptions captured as Failure.
   */
  def proceedNow(input:ProceedCommand.Input):Try[ProceedCommand.Output] = Try{proceedCode(input)}

  /**
   * Pre-flight only. None lets proceed go ahead, and Some(output) is an early result.
   */
  def proceedIfPrePass(input:ProceedCommand.Input): Try[Option[ProceedCommand.Output]] = Try{proceedIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to proceed when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see proceed
    */
  def proceedToQ(taskId:Id):Future[ProceedCommand.Output] = sendToQ(ProceedCommand.Input(taskId))
  /**
   * Asks the queue to proceed, and maps the reply to ProceedCommand.Output.
   */
  def sendToQ(input:ProceedCommand.Input):Future[ProceedCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ProceedCommand.QMessage(this,input,ack=true)).mapTo[ProceedCommand.Output]
  }
  /**
   * Tells the queue with ack=false. Whether the Task proceeded is not reported.
   */
  def fnfToQ(input:ProceedCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ProceedCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the proceed code.
    * @see proceed
    * @param input the command input
    * @return ProceedCommand.Output
    */
  protected def proceedCode(input:ProceedCommand.Input):ProceedCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see proceedIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def proceedIfPrePassCode(input:ProceedCommand.Input):Option[ProceedCommand.Output]



  /**
   * Builds the input from a flow name and Task name, not a Task id. netName defaults to None.
   */
  def stallNow(fqFlowName:String,taskName:String,netName:Option[String] = None):Try[StallCommand.Output] = stallNow(StallCommand.Input(fqFlowName,taskName,netName))

  /**
   * Runs stallCode on the calling thread, with exceptions captured as Failure.
   */
  def stallNow(input:StallCommand.Input):Try[StallCommand.Output] = Try{stallCode(input)}

  /**
   * Pre-flight only. None lets stall proceed, and Some(output) is an early result.
   */
  def stallIfPrePass(input:StallCommand.Input): Try[Option[StallCommand.Output]] = Try{stallIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to stall when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see stall
    */
  def stallToQ(fqFlowName:String,taskName:String,netName:Option[String] = None):Future[StallCommand.Output] = sendToQ(StallCommand.Input(fqFlowName,taskName,netName))
  /**
   * Asks the queue to stall, and maps the reply to StallCommand.Output.
   */
  def sendToQ(input:StallCommand.Input):Future[StallCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? StallCommand.QMessage(this,input,ack=true)).mapTo[StallCommand.Output]
  }
  /**
   * Fire-and-forget stall. No reply is requested.
   */
  def fnfToQ(input:StallCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! StallCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the stall code.
    * @see stall
    * @param input the command input
    * @return StallCommand.Output
    */
  protected def stallCode(input:StallCommand.Input):StallCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see stallIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def stallIfPrePassCode(input:StallCommand.Input):Option[StallCommand.Output]



  /**
   * Takes the same flow name, Task name and optional netName as stallNow. netName defaults to
   * None.
   */
  def releaseNow(fqFlowName:String,taskName:String,netName:Option[String] = None):Try[ReleaseCommand.Output] = releaseNow(ReleaseCommand.Input(fqFlowName,taskName,netName))

  /**
   * Runs releaseCode on the calling thread, with exceptions captured as Failure.
   */
  def releaseNow(input:ReleaseCommand.Input):Try[ReleaseCommand.Output] = Try{releaseCode(input)}

  /**
   * Pre-flight only. None lets release proceed, and Some(output) is an early result.
   */
  def releaseIfPrePass(input:ReleaseCommand.Input): Try[Option[ReleaseCommand.Output]] = Try{releaseIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to release when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see release
    */
  def releaseToQ(fqFlowName:String,taskName:String,netName:Option[String] = None):Future[ReleaseCommand.Output] = sendToQ(ReleaseCommand.Input(fqFlowName,taskName,netName))
  /**
   * Asks the queue to release, and maps the reply to ReleaseCommand.Output.
   */
  def sendToQ(input:ReleaseCommand.Input):Future[ReleaseCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ReleaseCommand.QMessage(this,input,ack=true)).mapTo[ReleaseCommand.Output]
  }
  /**
   * Tells the queue with ack=false. The release is not confirmed.
   */
  def fnfToQ(input:ReleaseCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ReleaseCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the release code.
    * @see release
    * @param input the command input
    * @return ReleaseCommand.Output
    */
  protected def releaseCode(input:ReleaseCommand.Input):ReleaseCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see releaseIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def releaseIfPrePassCode(input:ReleaseCommand.Input):Option[ReleaseCommand.Output]



  /**
   * Unlike releaseNow, this names a single Task by id.
   */
  def releaseOneNow(taskId:Id):Try[ReleaseOneCommand.Output] = releaseOneNow(ReleaseOneCommand.Input(taskId))

  /**
   * Runs releaseOneCode on the calling thread, with exceptions captured as Failure.
   */
  def releaseOneNow(input:ReleaseOneCommand.Input):Try[ReleaseOneCommand.Output] = Try{releaseOneCode(input)}

  /**
   * Pre-flight only. None lets releaseOne proceed, and Some(output) is an early result.
   */
  def releaseOneIfPrePass(input:ReleaseOneCommand.Input): Try[Option[ReleaseOneCommand.Output]] = Try{releaseOneIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to releaseOne when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see releaseOne
    */
  def releaseOneToQ(taskId:Id):Future[ReleaseOneCommand.Output] = sendToQ(ReleaseOneCommand.Input(taskId))
  /**
   * Asks the queue to releaseOne, and maps the reply to ReleaseOneCommand.Output.
   */
  def sendToQ(input:ReleaseOneCommand.Input):Future[ReleaseOneCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ReleaseOneCommand.QMessage(this,input,ack=true)).mapTo[ReleaseOneCommand.Output]
  }
  /**
   * Fire-and-forget. Whether the Task was released is not reported.
   */
  def fnfToQ(input:ReleaseOneCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ReleaseOneCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the releaseOne code.
    * @see releaseOne
    * @param input the command input
    * @return ReleaseOneCommand.Output
    */
  protected def releaseOneCode(input:ReleaseOneCommand.Input):ReleaseOneCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see releaseOneIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def releaseOneIfPrePassCode(input:ReleaseOneCommand.Input):Option[ReleaseOneCommand.Output]



  /**
   * Names the parent by fully qualified flow name and Task name, and sets childFlowNetName on it.
   */
  def setChildFlowNetNameNow(fqParentFlowName:String,taskName:String,childFlowNetName:String):Try[SetChildFlowNetNameCommand.Output] = setChildFlowNetNameNow(SetChildFlowNetNameCommand.Input(fqParentFlowName,taskName,childFlowNetName))

  /**
   * Runs setChildFlowNetNameCode on the calling thread, with exceptions captured as Failure.
   */
  def setChildFlowNetNameNow(input:SetChildFlowNetNameCommand.Input):Try[SetChildFlowNetNameCommand.Output] = Try{setChildFlowNetNameCode(input)}

  /**
   * Pre-flight only. None lets setChildFlowNetName proceed, and Some(output) is an early result.
   */
  def setChildFlowNetNameIfPrePass(input:SetChildFlowNetNameCommand.Input): Try[Option[SetChildFlowNetNameCommand.Output]] = Try{setChildFlowNetNameIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to setChildFlowNetName when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see setChildFlowNetName
    */
  def setChildFlowNetNameToQ(fqParentFlowName:String,taskName:String,childFlowNetName:String):Future[SetChildFlowNetNameCommand.Output] = sendToQ(SetChildFlowNetNameCommand.Input(fqParentFlowName,taskName,childFlowNetName))
  /**
   * Asks the queue, and maps the reply to SetChildFlowNetNameCommand.Output.
   */
  def sendToQ(input:SetChildFlowNetNameCommand.Input):Future[SetChildFlowNetNameCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? SetChildFlowNetNameCommand.QMessage(this,input,ack=true)).mapTo[SetChildFlowNetNameCommand.Output]
  }
  /**
   * Tells the queue with ack=false. The change is not confirmed.
   */
  def fnfToQ(input:SetChildFlowNetNameCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! SetChildFlowNetNameCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the setChildFlowNetName code.
    * @see setChildFlowNetName
    * @param input the command input
    * @return SetChildFlowNetNameCommand.Output
    */
  protected def setChildFlowNetNameCode(input:SetChildFlowNetNameCommand.Input):SetChildFlowNetNameCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see setChildFlowNetNameIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def setChildFlowNetNameIfPrePassCode(input:SetChildFlowNetNameCommand.Input):Option[SetChildFlowNetNameCommand.Output]



  /**
   * Same parent addressing as setChildFlowNetNameNow, with no child name given.
   */
  def unsetChildFlowNetNameNow(fqParentFlowName:String,taskName:String):Try[UnsetChildFlowNetNameCommand.Output] = unsetChildFlowNetNameNow(UnsetChildFlowNetNameCommand.Input(fqParentFlowName,taskName))

  /**
   * Runs unsetChildFlowNetNameCode on the calling thread, with exceptions captured as Failure.
   */
  def unsetChildFlowNetNameNow(input:UnsetChildFlowNetNameCommand.Input):Try[UnsetChildFlowNetNameCommand.Output] = Try{unsetChildFlowNetNameCode(input)}

  /**
   * Pre-flight only. None lets unsetChildFlowNetName proceed, and Some(output) is an early result.
   */
  def unsetChildFlowNetNameIfPrePass(input:UnsetChildFlowNetNameCommand.Input): Try[Option[UnsetChildFlowNetNameCommand.Output]] = Try{unsetChildFlowNetNameIfPrePassCode(input)}

  /**
    * This will use the BigBossCommandQueue to unsetChildFlowNetName when it gets around to it,
    * use this when scalability is more important than the absolute latest in information.
    *
    * @see unsetChildFlowNetName
    */
  def unsetChildFlowNetNameToQ(fqParentFlowName:String,taskName:String):Future[UnsetChildFlowNetNameCommand.Output] = sendToQ(UnsetChildFlowNetNameCommand.Input(fqParentFlowName,taskName))
  /**
   * Asks the queue, and maps the reply to UnsetChildFlowNetNameCommand.Output.
   */
  def sendToQ(input:UnsetChildFlowNetNameCommand.Input):Future[UnsetChildFlowNetNameCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? UnsetChildFlowNetNameCommand.QMessage(this,input,ack=true)).mapTo[UnsetChildFlowNetNameCommand.Output]
  }
  /**
   * Fire-and-forget. The change is not confirmed.
   */
  def fnfToQ(input:UnsetChildFlowNetNameCommand.Input):Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! UnsetChildFlowNetNameCommand.QMessage(this,input,ack=false)
  }


  /**
    * Actually executes the unsetChildFlowNetName code.
    * @see unsetChildFlowNetName
    * @param input the command input
    * @return UnsetChildFlowNetNameCommand.Output
    */
  protected def unsetChildFlowNetNameCode(input:UnsetChildFlowNetNameCommand.Input):UnsetChildFlowNetNameCommand.Output

  /**
    * Actually executes the pre-pass code.
    * @see unsetChildFlowNetNameIfPrePass
    * @param input the command input
    * @return Option of Output, None if prepass worked out, Some(outcome) if the command should return immediately with Output
    */
  protected def unsetChildFlowNetNameIfPrePassCode(input:UnsetChildFlowNetNameCommand.Input):Option[UnsetChildFlowNetNameCommand.Output]


}
