/*
 * Defines the task command that requests completion of a task, emitting a
 * TaskRequestToCompleteIfPossible event when its preconditions hold. An actor mixing in
 * ActorFragment runs executeAllTheWay on a QMessage's input with the command set's domain logic
 * ref, replying only when ack is set. The object supplies the pieces Command works with: createPre
 * builds a Pre whose lazy constraints query taskDomain, prod asks TaskCommandSetCode to produce
 * the event plus an empty Output, and createPost wraps these in a Post that checks nothing.
 */
package com.quamevex.valeydomain.commandset.task
import scala.concurrent.ExecutionContext.Implicits.global
import akka.actor.Actor
import akka.actor.Status
import scala.concurrent.Future
import scala.util.Try
import scala.util.Success
import scala.util.Failure
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._
import com.quamevex.valeystream.stream.TaskRequestToCompleteIfPossible
import play.api.libs.json._

/**
 * Binds the abstract types of CommandTypes to this command's own classes, so Command can be
 * parameterized by one type.
 */
trait CompleteIfPossibleCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.Post
}

object CompleteIfPossibleCommand extends Command[CompleteIfPossibleCommandTypes] {
    
  case class QMessage(
    commandSet: TaskCommandSet,
    input: Input,
    ack: Boolean
  ) extends CommandQMessage
  
  trait ActorFragment { this: Actor =>
    def act(actorMessage: QMessage) {
      // Try keeps any exception as a value; with ack false, both the output and the failure are
      // discarded.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if(actorMessage.ack) {
        t match {
          case Success(output) => sender ! output // the output itself is an Ack to the sender
          // Wrapping in Status.Failure makes an ask-style sender's future fail instead of
          // completing with the exception as an ordinary reply.
          case Failure(e) =>  sender ! Status.Failure(e)
        }    
      }
    }
    
    def actInFuture(actorMessage: QMessage) {
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender is captured now because it changes as the actor handles later messages, so reading
      // it inside the callback could reply to the wrong actor.
      val recipient = sender
      if(actorMessage.ack) {
        future onComplete  {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }
      
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  
  val fqName = "ValeyDomain::Task.completeIfPossible"
  
  /**
   * Try keeps a failed lookup as a Failure value, so the first access to this lazy val does not
   * throw.
   */
  lazy val streamHandler = 
    Try(
      Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
    )
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
  
  /**
   * The event comes from the task command set code run on the checked Pre; Output carries no data.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = 
    (new TaskCommandSetCode(domainLogicRef).completeIfPossible(pre), new Output)
    
  def pre(f: Pre => EventRaised) = f
  
  /**
   * Adapts a function over Input into one over Pre by passing it pre.input.
   */
  def apply(f: Input => EventRaised) = (pre: Pre) => f(pre.input)
  
  def createDomainLogicRef = {
    Smile.grab[DomainLogicRef]()
  }
  
  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
  
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  
  case class Input(taskId: Id) extends CommandInput {
    /**
     * Uses the implicit Input.jsonWrites, which builds a JsObject, so the cast matches what it
     * returns.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString: String = {
      val taskIdStr = if(taskId == null) "taskId=null" else "taskId=" + taskId.toString
      "CompleteIfPossibleCommand.Input(" + taskIdStr + ")"
    }
  }
  
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }
  
  case class Pre(
    input: Input,
    domainLogicRef: DomainLogicRef
  ) extends CommandPre {
    
    // eagerly materialize values so that they are cached
    lazy val isMiTask = domainLogicRef.taskDomain.isMiTask(input.taskId)
    lazy val isFlowTask = domainLogicRef.taskDomain.isFlowTask(input.taskId)
    def forceCompute() {
      isMiTask
      isFlowTask
    }
    
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    /**
     * An unknown task yields true here and in the next two checks, so only taskIdExists reports
     * failure; for a missing id, clist has one false constraint.
     */
    lazy val miOrFlowTask = if(!taskIdExists) true else isMiTask || isFlowTask
    lazy val allChildrenDoneForMiTask = {
      // A task that is not MI passes trivially, so the child check only applies to MI tasks.
      if(!taskIdExists || !isMiTask) true
      else domainLogicRef.taskDomain.allChildrenTasksTerminated(input.taskId)
    }
    lazy val childFlowCompletedForFlowTask = {
      if(!taskIdExists || !isFlowTask) true
      else domainLogicRef.taskDomain.isChildFlowCompleted(input.taskId)
    }
    def clist = {
      List(
        Constraint("taskIdExists", "failed:taskIdExists", taskIdExists, List()),
        Constraint("miOrFlowTask", "failed:miOrFlowTask", miOrFlowTask, List()),
        Constraint("allChildrenDoneForMiTask", "failed:allChildrenDoneForMiTask", allChildrenDoneForMiTask, List()),
        Constraint("childFlowCompletedForFlowTask", "failed:childFlowCompletedForFlowTask", childFlowCompletedForFlowTask, List())
      )
    }
    /**
     * Checks every constraint once and caches the result, while failFirst builds the list again on
     * each call, though its lazy values are reused.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  
  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }
  
  object EventRaised {
    def apply(requested: TaskRequestToCompleteIfPossible): EventRaised = new EventRaised(requested)()
  }
  
  /**
   * tagging sits in a second parameter list; copy keeps the current tagging, while withTagging
   * returns a new event with the tag given.
   */
  class EventRaised(
    val requested: TaskRequestToCompleteIfPossible
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {

    def copy(requested: TaskRequestToCompleteIfPossible = requested) = {
      new EventRaised(requested)(tagging)
    }
    def withTagging(tag: Tagging) = new EventRaised(requested)(tag)
    val eventList: List[TaskRequestToCompleteIfPossible] = List(requested)
  }
    
  class Post(
    input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandPost {
    /**
     * Post imposes no constraints, so this check is made on an empty list.
     */
    lazy val require = ConstraintsChecker.checkConstraints(List())
  }

}
