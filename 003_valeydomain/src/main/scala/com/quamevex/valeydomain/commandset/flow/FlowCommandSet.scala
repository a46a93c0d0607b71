package com.quamevex.valeydomain.commandset.flow

import com.quamevex.resourceconnector.domainlogic.FlowConnectorDomainLogic
import akka.pattern.ask
import akka.util.Timeout
import com.quamevex.valeydomain.queue.BigBossCommandQueue
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.quamevex.valeydomain.commandset
import com.quamevex.valeydomain.domainlogic.FlowDomainLogic

import scala.concurrent.duration._
import scala.concurrent.Future
import scala.util.Try

/**
 * Every command here comes in five forms. xNow runs it at once and returns a Try. xIfPrePass runs
 * it only if its domain validations pass. xToQ and sendToQ put it on the BigBossCommandQueue and
 * return a Future of the reply. fnfToQ puts it on the queue and does not wait. An implementation
 * supplies only the two protected hooks per command, xCode and xIfPrePassCode. Every other member
 * is built on those hooks or on the queue.
 */
trait FlowCommandSet {

  /**
   * Lazy, so Smile's actor system is looked up on first use, not while an implementing class is
   * being constructed. Because it is private to the trait, this implicit is not visible in
   * subclasses.
   */
  implicit private lazy val dispatcher = Smile.actorSystem.akkaActorSystem.dispatcher
  /**
   * Every ask in this trait picks this up implicitly. If the queue has not replied within 30
   * seconds, the returned Future fails with an AskTimeoutException. The message has already been
   * sent by then, so the command may still run after the caller has seen the timeout.
   */
  implicit private val timeout = Timeout(30 seconds)

  /** The necessary object dependencies */
  def domainLogicRef: DomainLogicRef

  /**
   * Triggers create command immediately with the specified input parameters.
   * @return command output specification
   */
  def createNow(fqFlowName:String,
  			    netName:Option[String]=None,
  			    priority:Int=1,
  			    initDocument:String="{}",
  			    teamCode:Option[String]=None,
  			    source:Option[String]=None,
  			    whoCreated:Option[String]=None,
  			    parentTaskId:Option[Id]=None,
  			    withFlowId:Option[Id]=None): Try[commandset.flow.CreateCommand.Output] =
  // Arguments go to Input by name. Reordering Input's fields therefore cannot silently swap values
  // of the same type, such as the several Option[String] ones. Omitted arguments take the defaults
  // above: priority 1, initDocument "{}", and None for every Option.
  createNow(CreateCommand.Input(fqFlowName = fqFlowName,
  			    netName = netName,
  			    priority = priority,
  			    initDocument = initDocument,
  			    teamCode = teamCode,
  			    source = source,
  			    whoCreated = whoCreated,
  			    parentTaskId = parentTaskId,
  			    withFlowId = withFlowId))

  /**
   * Triggers create command immediately with the specified input parameters.
   * @return command output specification
   */
  def createNow(input: CreateCommand.Input): Try[CreateCommand.Output] =
    // createCode is evaluated inside Try on the calling thread before this returns, with no queue
    // involved. Any non-fatal exception it throws becomes a Failure instead of reaching the
    // caller. Fatal errors such as OutOfMemoryError still propagate.
    Try(createCode(input))
        
  /**
   * Triggers create command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def createIfPrePass(input: CreateCommand.Input): Try[Option[CreateCommand.Output]] =
    // There are three outcomes. Failure means the hook threw. Success(None) means validations
    // rejected the input and nothing was executed. Success(Some(output)) means the command ran.
    // Callers must treat Success(None) separately from Failure.
    Try(createIfPrePassCode(input))

  /**
   * Triggers create command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def createToQ(fqFlowName:String,
  			    netName:Option[String]=None,
  			    priority:Int=1,
  			    initDocument:String="{}",
  			    teamCode:Option[String]=None,
  			    source:Option[String]=None,
  			    whoCreated:Option[String]=None,
  			    parentTaskId:Option[Id]=None,
  			    withFlowId:Option[Id]=None): Future[commandset.flow.CreateCommand.Output] =
  // Same defaults and by-name mapping as createNow. Only the delivery differs: the input goes
  // through the queue. sendToQ and fnfToQ are overloaded on the Input type, so the static type of
  // the argument selects which command is queued.
  sendToQ(CreateCommand.Input(fqFlowName = fqFlowName,
  			    netName = netName,
  			    priority = priority,
  			    initDocument = initDocument,
  			    teamCode = teamCode,
  			    source = source,
  			    whoCreated = whoCreated,
  			    parentTaskId = parentTaskId,
  			    withFlowId = withFlowId))
        
  /**
   * Triggers create command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: CreateCommand.Input): Future[CreateCommand.Output] =
    // The Future completes with the queue's reply, passed through mapTo. A reply that is not a
    // CreateCommand.Output fails the Future with a ClassCastException. No reply within 30 seconds
    // fails it with an AskTimeoutException. The queue is fetched from Smile on every call, not
    // cached. The message carries this command set together with the input, and ack=true
    // marks it as one whose sender awaits a reply.
    Smile.grab[BigBossCommandQueue].actorRef.ask(CreateCommand.QMessage(this, input, ack=true)).mapTo[CreateCommand.Output]

  /**
   * Triggers create command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: CreateCommand.Input): Unit =
    // Sent with ! from outside an actor, so the sender is Actor.noSender and any reply would end
    // up in dead letters. ack=false marks that no reply is expected. This returns without
    // waiting for the command to run, so a failure of the command is never reported back to this
    // caller.
    Smile.grab[BigBossCommandQueue].actorRef ! CreateCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def createCode(input: CreateCommand.Input): CreateCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def createIfPrePassCode(input: CreateCommand.Input): Option[CreateCommand.Output]

  /**
   * Triggers stallAll command immediately with the specified input parameters.
   * @return command output specification
   */
  def stallAllNow(fqFlowName:String): Try[commandset.flow.StallAllCommand.Output] =
  // Builds the Input and runs it synchronously, with the same Try contract as createNow(input).
  stallAllNow(StallAllCommand.Input(fqFlowName = fqFlowName))

  /**
   * Triggers stallAll command immediately with the specified input parameters.
   * @return command output specification
   */
  def stallAllNow(input: StallAllCommand.Input): Try[StallAllCommand.Output] =
    Try(stallAllCode(input))
        
  /**
   * Triggers stallAll command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def stallAllIfPrePass(input: StallAllCommand.Input): Try[Option[StallAllCommand.Output]] =
    Try(stallAllIfPrePassCode(input))

  /**
   * Triggers stallAll command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def stallAllToQ(fqFlowName:String): Future[commandset.flow.StallAllCommand.Output] =
  sendToQ(StallAllCommand.Input(fqFlowName = fqFlowName))
        
  /**
   * Triggers stallAll command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: StallAllCommand.Input): Future[StallAllCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(StallAllCommand.QMessage(this, input, ack=true)).mapTo[StallAllCommand.Output]

  /**
   * Triggers stallAll command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: StallAllCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! StallAllCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def stallAllCode(input: StallAllCommand.Input): StallAllCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def stallAllIfPrePassCode(input: StallAllCommand.Input): Option[StallAllCommand.Output]

  /**
   * Triggers stall command immediately with the specified input parameters.
   * @return command output specification
   */
  def stallNow(fqFlowName:String,netName:String): Try[commandset.flow.StallCommand.Output] =
  // fqFlowName and netName are both String. They are passed by name so that a change to Input's
  // field order cannot swap them.
  stallNow(StallCommand.Input(fqFlowName = fqFlowName,netName = netName))

  /**
   * Triggers stall command immediately with the specified input parameters.
   * @return command output specification
   */
  def stallNow(input: StallCommand.Input): Try[StallCommand.Output] =
    Try(stallCode(input))
        
  /**
   * Triggers stall command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def stallIfPrePass(input: StallCommand.Input): Try[Option[StallCommand.Output]] =
    Try(stallIfPrePassCode(input))

  /**
   * Triggers stall command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def stallToQ(fqFlowName:String,netName:String): Future[commandset.flow.StallCommand.Output] =
  // Same by-name mapping as stallNow, delivered through the queue with the 30-second ask timeout.
  sendToQ(StallCommand.Input(fqFlowName = fqFlowName,netName = netName))
        
  /**
   * Triggers stall command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: StallCommand.Input): Future[StallCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(StallCommand.QMessage(this, input, ack=true)).mapTo[StallCommand.Output]

  /**
   * Triggers stall command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: StallCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! StallCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def stallCode(input: StallCommand.Input): StallCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def stallIfPrePassCode(input: StallCommand.Input): Option[StallCommand.Output]

  /**
   * Triggers releaseAll command immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseAllNow(fqFlowName:String): Try[commandset.flow.ReleaseAllCommand.Output] =
  releaseAllNow(ReleaseAllCommand.Input(fqFlowName = fqFlowName))

  /**
   * Triggers releaseAll command immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseAllNow(input: ReleaseAllCommand.Input): Try[ReleaseAllCommand.Output] =
    Try(releaseAllCode(input))
        
  /**
   * Triggers releaseAll command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseAllIfPrePass(input: ReleaseAllCommand.Input): Try[Option[ReleaseAllCommand.Output]] =
    Try(releaseAllIfPrePassCode(input))

  /**
   * Triggers releaseAll command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def releaseAllToQ(fqFlowName:String): Future[commandset.flow.ReleaseAllCommand.Output] =
  sendToQ(ReleaseAllCommand.Input(fqFlowName = fqFlowName))
        
  /**
   * Triggers releaseAll command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ReleaseAllCommand.Input): Future[ReleaseAllCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ReleaseAllCommand.QMessage(this, input, ack=true)).mapTo[ReleaseAllCommand.Output]

  /**
   * Triggers releaseAll command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ReleaseAllCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ReleaseAllCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def releaseAllCode(input: ReleaseAllCommand.Input): ReleaseAllCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def releaseAllIfPrePassCode(input: ReleaseAllCommand.Input): Option[ReleaseAllCommand.Output]

  /**
   * Triggers release command immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseNow(fqFlowName:String,netName:String): Try[commandset.flow.ReleaseCommand.Output] =
  // fqFlowName and netName are both String and passed by name, as in stallNow.
  releaseNow(ReleaseCommand.Input(fqFlowName = fqFlowName,netName = netName))

  /**
   * Triggers release command immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseNow(input: ReleaseCommand.Input): Try[ReleaseCommand.Output] =
    Try(releaseCode(input))
        
  /**
   * Triggers release command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseIfPrePass(input: ReleaseCommand.Input): Try[Option[ReleaseCommand.Output]] =
    Try(releaseIfPrePassCode(input))

  /**
   * Triggers release command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def releaseToQ(fqFlowName:String,netName:String): Future[commandset.flow.ReleaseCommand.Output] =
  sendToQ(ReleaseCommand.Input(fqFlowName = fqFlowName,netName = netName))
        
  /**
   * Triggers release command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ReleaseCommand.Input): Future[ReleaseCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ReleaseCommand.QMessage(this, input, ack=true)).mapTo[ReleaseCommand.Output]

  /**
   * Triggers release command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ReleaseCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ReleaseCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def releaseCode(input: ReleaseCommand.Input): ReleaseCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def releaseIfPrePassCode(input: ReleaseCommand.Input): Option[ReleaseCommand.Output]

  /**
   * Triggers releaseOne command immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseOneNow(flowId:Id): Try[commandset.flow.ReleaseOneCommand.Output] =
  releaseOneNow(ReleaseOneCommand.Input(flowId = flowId))

  /**
   * Triggers releaseOne command immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseOneNow(input: ReleaseOneCommand.Input): Try[ReleaseOneCommand.Output] =
    Try(releaseOneCode(input))
        
  /**
   * Triggers releaseOne command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def releaseOneIfPrePass(input: ReleaseOneCommand.Input): Try[Option[ReleaseOneCommand.Output]] =
    Try(releaseOneIfPrePassCode(input))

  /**
   * Triggers releaseOne command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def releaseOneToQ(flowId:Id): Future[commandset.flow.ReleaseOneCommand.Output] =
  sendToQ(ReleaseOneCommand.Input(flowId = flowId))
        
  /**
   * Triggers releaseOne command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ReleaseOneCommand.Input): Future[ReleaseOneCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ReleaseOneCommand.QMessage(this, input, ack=true)).mapTo[ReleaseOneCommand.Output]

  /**
   * Triggers releaseOne command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ReleaseOneCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ReleaseOneCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def releaseOneCode(input: ReleaseOneCommand.Input): ReleaseOneCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def releaseOneIfPrePassCode(input: ReleaseOneCommand.Input): Option[ReleaseOneCommand.Output]

  /**
   * Triggers reset command immediately with the specified input parameters.
   * @return command output specification
   */
  def resetNow(flowId:Id,reason:Option[String]=None,whoDidIt:Option[String]=None): Try[commandset.flow.ResetCommand.Output] =
  // reason and whoDidIt are both Option[String] and both default to None. Passing them by name
  // keeps them from being swapped.
  resetNow(ResetCommand.Input(flowId = flowId,reason = reason,whoDidIt = whoDidIt))

  /**
   * Triggers reset command immediately with the specified input parameters.
   * @return command output specification
   */
  def resetNow(input: ResetCommand.Input): Try[ResetCommand.Output] =
    Try(resetCode(input))
        
  /**
   * Triggers reset command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def resetIfPrePass(input: ResetCommand.Input): Try[Option[ResetCommand.Output]] =
    Try(resetIfPrePassCode(input))

  /**
   * Triggers reset command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def resetToQ(flowId:Id,reason:Option[String]=None,whoDidIt:Option[String]=None): Future[commandset.flow.ResetCommand.Output] =
  // Same defaults as resetNow. The Future fails if the queue does not answer within 30 seconds or
  // answers with something other than a ResetCommand.Output.
  sendToQ(ResetCommand.Input(flowId = flowId,reason = reason,whoDidIt = whoDidIt))
        
  /**
   * Triggers reset command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ResetCommand.Input): Future[ResetCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ResetCommand.QMessage(this, input, ack=true)).mapTo[ResetCommand.Output]

  /**
   * Triggers reset command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ResetCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ResetCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def resetCode(input: ResetCommand.Input): ResetCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def resetIfPrePassCode(input: ResetCommand.Input): Option[ResetCommand.Output]

  /**
   * Triggers addTag command immediately with the specified input parameters.
   * @return command output specification
   */
  def addTagNow(flowId:Id,key:String,value:String): Try[commandset.flow.AddTagCommand.Output] =
  // key and value are both String. They are passed by name so that their order in Input cannot
  // swap them.
  addTagNow(AddTagCommand.Input(flowId = flowId,key = key,value = value))

  /**
   * Triggers addTag command immediately with the specified input parameters.
   * @return command output specification
   */
  def addTagNow(input: AddTagCommand.Input): Try[AddTagCommand.Output] =
    Try(addTagCode(input))
        
  /**
   * Triggers addTag command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def addTagIfPrePass(input: AddTagCommand.Input): Try[Option[AddTagCommand.Output]] =
    Try(addTagIfPrePassCode(input))

  /**
   * Triggers addTag command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def addTagToQ(flowId:Id,key:String,value:String): Future[commandset.flow.AddTagCommand.Output] =
  sendToQ(AddTagCommand.Input(flowId = flowId,key = key,value = value))
        
  /**
   * Triggers addTag command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: AddTagCommand.Input): Future[AddTagCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(AddTagCommand.QMessage(this, input, ack=true)).mapTo[AddTagCommand.Output]

  /**
   * Triggers addTag command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: AddTagCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! AddTagCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def addTagCode(input: AddTagCommand.Input): AddTagCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def addTagIfPrePassCode(input: AddTagCommand.Input): Option[AddTagCommand.Output]

  /**
   * Triggers removeTag command immediately with the specified input parameters.
   * @return command output specification
   */
  def removeTagNow(flowId:Id,key:String): Try[commandset.flow.RemoveTagCommand.Output] =
  // Only the key is given here. The value-specific variant is removeTagValueNow.
  removeTagNow(RemoveTagCommand.Input(flowId = flowId,key = key))

  /**
   * Triggers removeTag command immediately with the specified input parameters.
   * @return command output specification
   */
  def removeTagNow(input: RemoveTagCommand.Input): Try[RemoveTagCommand.Output] =
    Try(removeTagCode(input))
        
  /**
   * Triggers removeTag command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def removeTagIfPrePass(input: RemoveTagCommand.Input): Try[Option[RemoveTagCommand.Output]] =
    Try(removeTagIfPrePassCode(input))

  /**
   * Triggers removeTag command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def removeTagToQ(flowId:Id,key:String): Future[commandset.flow.RemoveTagCommand.Output] =
  sendToQ(RemoveTagCommand.Input(flowId = flowId,key = key))
        
  /**
   * Triggers removeTag command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: RemoveTagCommand.Input): Future[RemoveTagCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(RemoveTagCommand.QMessage(this, input, ack=true)).mapTo[RemoveTagCommand.Output]

  /**
   * Triggers removeTag command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: RemoveTagCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! RemoveTagCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def removeTagCode(input: RemoveTagCommand.Input): RemoveTagCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def removeTagIfPrePassCode(input: RemoveTagCommand.Input): Option[RemoveTagCommand.Output]

  /**
   * Triggers removeTagValue command immediately with the specified input parameters.
   * @return command output specification
   */
  def removeTagValueNow(flowId:Id,key:String,value:String): Try[commandset.flow.RemoveTagValueCommand.Output] =
  // key and value are both String and passed by name, as in addTagNow.
  removeTagValueNow(RemoveTagValueCommand.Input(flowId = flowId,key = key,value = value))

  /**
   * Triggers removeTagValue command immediately with the specified input parameters.
   * @return command output specification
   */
  def removeTagValueNow(input: RemoveTagValueCommand.Input): Try[RemoveTagValueCommand.Output] =
    Try(removeTagValueCode(input))
        
  /**
   * Triggers removeTagValue command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def removeTagValueIfPrePass(input: RemoveTagValueCommand.Input): Try[Option[RemoveTagValueCommand.Output]] =
    Try(removeTagValueIfPrePassCode(input))

  /**
   * Triggers removeTagValue command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def removeTagValueToQ(flowId:Id,key:String,value:String): Future[commandset.flow.RemoveTagValueCommand.Output] =
  sendToQ(RemoveTagValueCommand.Input(flowId = flowId,key = key,value = value))
        
  /**
   * Triggers removeTagValue command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: RemoveTagValueCommand.Input): Future[RemoveTagValueCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(RemoveTagValueCommand.QMessage(this, input, ack=true)).mapTo[RemoveTagValueCommand.Output]

  /**
   * Triggers removeTagValue command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: RemoveTagValueCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! RemoveTagValueCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def removeTagValueCode(input: RemoveTagValueCommand.Input): RemoveTagValueCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def removeTagValueIfPrePassCode(input: RemoveTagValueCommand.Input): Option[RemoveTagValueCommand.Output]

  /**
   * Triggers cancel command immediately with the specified input parameters.
   * @return command output specification
   */
  def cancelNow(flowId:Id,reason:Option[String]=None,whoDidIt:Option[String]=None): Try[commandset.flow.CancelCommand.Output] =
  // reason and whoDidIt default to None and are passed by name, as in resetNow.
  cancelNow(CancelCommand.Input(flowId = flowId,reason = reason,whoDidIt = whoDidIt))

  /**
   * Triggers cancel command immediately with the specified input parameters.
   * @return command output specification
   */
  def cancelNow(input: CancelCommand.Input): Try[CancelCommand.Output] =
    Try(cancelCode(input))
        
  /**
   * Triggers cancel command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def cancelIfPrePass(input: CancelCommand.Input): Try[Option[CancelCommand.Output]] =
    Try(cancelIfPrePassCode(input))

  /**
   * Triggers cancel command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def cancelToQ(flowId:Id,reason:Option[String]=None,whoDidIt:Option[String]=None): Future[commandset.flow.CancelCommand.Output] =
  sendToQ(CancelCommand.Input(flowId = flowId,reason = reason,whoDidIt = whoDidIt))
        
  /**
   * Triggers cancel command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: CancelCommand.Input): Future[CancelCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(CancelCommand.QMessage(this, input, ack=true)).mapTo[CancelCommand.Output]

  /**
   * Triggers cancel command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: CancelCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! CancelCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def cancelCode(input: CancelCommand.Input): CancelCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def cancelIfPrePassCode(input: CancelCommand.Input): Option[CancelCommand.Output]

  /**
   * Triggers forceComplete command immediately with the specified input parameters.
   * @return command output specification
   */
  def forceCompleteNow(flowId:Id,comment:Option[String]=None): Try[commandset.flow.ForceCompleteCommand.Output] =
  // comment defaults to None. Only flowId is required.
  forceCompleteNow(ForceCompleteCommand.Input(flowId = flowId,comment = comment))

  /**
   * Triggers forceComplete command immediately with the specified input parameters.
   * @return command output specification
   */
  def forceCompleteNow(input: ForceCompleteCommand.Input): Try[ForceCompleteCommand.Output] =
    Try(forceCompleteCode(input))
        
  /**
   * Triggers forceComplete command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def forceCompleteIfPrePass(input: ForceCompleteCommand.Input): Try[Option[ForceCompleteCommand.Output]] =
    Try(forceCompleteIfPrePassCode(input))

  /**
   * Triggers forceComplete command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def forceCompleteToQ(flowId:Id,comment:Option[String]=None): Future[commandset.flow.ForceCompleteCommand.Output] =
  sendToQ(ForceCompleteCommand.Input(flowId = flowId,comment = comment))
        
  /**
   * Triggers forceComplete command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ForceCompleteCommand.Input): Future[ForceCompleteCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ForceCompleteCommand.QMessage(this, input, ack=true)).mapTo[ForceCompleteCommand.Output]

  /**
   * Triggers forceComplete command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ForceCompleteCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ForceCompleteCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def forceCompleteCode(input: ForceCompleteCommand.Input): ForceCompleteCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def forceCompleteIfPrePassCode(input: ForceCompleteCommand.Input): Option[ForceCompleteCommand.Output]

  /**
   * Triggers addComment command immediately with the specified input parameters.
   * @return command output specification
   */
  def addCommentNow(flowId:Id,comment:String,userName:String): Try[commandset.flow.AddCommentCommand.Output] =
  // comment and userName are both String and passed by name.
  addCommentNow(AddCommentCommand.Input(flowId = flowId,comment = comment,userName = userName))

  /**
   * Triggers addComment command immediately with the specified input parameters.
   * @return command output specification
   */
  def addCommentNow(input: AddCommentCommand.Input): Try[AddCommentCommand.Output] =
    Try(addCommentCode(input))
        
  /**
   * Triggers addComment command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def addCommentIfPrePass(input: AddCommentCommand.Input): Try[Option[AddCommentCommand.Output]] =
    Try(addCommentIfPrePassCode(input))

  /**
   * Triggers addComment command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def addCommentToQ(flowId:Id,comment:String,userName:String): Future[commandset.flow.AddCommentCommand.Output] =
  sendToQ(AddCommentCommand.Input(flowId = flowId,comment = comment,userName = userName))
        
  /**
   * Triggers addComment command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: AddCommentCommand.Input): Future[AddCommentCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(AddCommentCommand.QMessage(this, input, ack=true)).mapTo[AddCommentCommand.Output]

  /**
   * Triggers addComment command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: AddCommentCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! AddCommentCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def addCommentCode(input: AddCommentCommand.Input): AddCommentCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def addCommentIfPrePassCode(input: AddCommentCommand.Input): Option[AddCommentCommand.Output]

  /**
   * Triggers addCommentToTask command immediately with the specified input parameters.
   * @return command output specification
   */
  def addCommentToTaskNow(flowId:Id,taskName:String,comment:String,userName:String): Try[commandset.flow.AddCommentToTaskCommand.Output] =
  // taskName, comment and userName are all String. Passing them by name keeps a change to Input's
  // field order from mixing them up.
  addCommentToTaskNow(AddCommentToTaskCommand.Input(flowId = flowId,taskName = taskName,comment = comment,userName = userName))

  /**
   * Triggers addCommentToTask command immediately with the specified input parameters.
   * @return command output specification
   */
  def addCommentToTaskNow(input: AddCommentToTaskCommand.Input): Try[AddCommentToTaskCommand.Output] =
    Try(addCommentToTaskCode(input))
        
  /**
   * Triggers addCommentToTask command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def addCommentToTaskIfPrePass(input: AddCommentToTaskCommand.Input): Try[Option[AddCommentToTaskCommand.Output]] =
    Try(addCommentToTaskIfPrePassCode(input))

  /**
   * Triggers addCommentToTask command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def addCommentToTaskToQ(flowId:Id,taskName:String,comment:String,userName:String): Future[commandset.flow.AddCommentToTaskCommand.Output] =
  sendToQ(AddCommentToTaskCommand.Input(flowId = flowId,taskName = taskName,comment = comment,userName = userName))
        
  /**
   * Triggers addCommentToTask command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: AddCommentToTaskCommand.Input): Future[AddCommentToTaskCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(AddCommentToTaskCommand.QMessage(this, input, ack=true)).mapTo[AddCommentToTaskCommand.Output]

  /**
   * Triggers addCommentToTask command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: AddCommentToTaskCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! AddCommentToTaskCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def addCommentToTaskCode(input: AddCommentToTaskCommand.Input): AddCommentToTaskCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def addCommentToTaskIfPrePassCode(input: AddCommentToTaskCommand.Input): Option[AddCommentToTaskCommand.Output]

  /**
   * Triggers recheck command immediately with the specified input parameters.
   * @return command output specification
   */
  def recheckNow(flowId:Id): Try[commandset.flow.RecheckCommand.Output] =
  recheckNow(RecheckCommand.Input(flowId = flowId))

  /**
   * Triggers recheck command immediately with the specified input parameters.
   * @return command output specification
   */
  def recheckNow(input: RecheckCommand.Input): Try[RecheckCommand.Output] =
    Try(recheckCode(input))
        
  /**
   * Triggers recheck command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def recheckIfPrePass(input: RecheckCommand.Input): Try[Option[RecheckCommand.Output]] =
    Try(recheckIfPrePassCode(input))

  /**
   * Triggers recheck command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def recheckToQ(flowId:Id): Future[commandset.flow.RecheckCommand.Output] =
  sendToQ(RecheckCommand.Input(flowId = flowId))
        
  /**
   * Triggers recheck command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: RecheckCommand.Input): Future[RecheckCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(RecheckCommand.QMessage(this, input, ack=true)).mapTo[RecheckCommand.Output]

  /**
   * Triggers recheck command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: RecheckCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! RecheckCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def recheckCode(input: RecheckCommand.Input): RecheckCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def recheckIfPrePassCode(input: RecheckCommand.Input): Option[RecheckCommand.Output]

  /**
   * Triggers rescue command immediately with the specified input parameters.
   * @return command output specification
   */
  def rescueNow(flowId:Id,documentJson:String): Try[commandset.flow.RescueCommand.Output] =
  // documentJson is handed over as a plain String. This method does not parse or check it.
  rescueNow(RescueCommand.Input(flowId = flowId,documentJson = documentJson))

  /**
   * Triggers rescue command immediately with the specified input parameters.
   * @return command output specification
   */
  def rescueNow(input: RescueCommand.Input): Try[RescueCommand.Output] =
    Try(rescueCode(input))
        
  /**
   * Triggers rescue command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def rescueIfPrePass(input: RescueCommand.Input): Try[Option[RescueCommand.Output]] =
    Try(rescueIfPrePassCode(input))

  /**
   * Triggers rescue command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def rescueToQ(flowId:Id,documentJson:String): Future[commandset.flow.RescueCommand.Output] =
  sendToQ(RescueCommand.Input(flowId = flowId,documentJson = documentJson))
        
  /**
   * Triggers rescue command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: RescueCommand.Input): Future[RescueCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(RescueCommand.QMessage(this, input, ack=true)).mapTo[RescueCommand.Output]

  /**
   * Triggers rescue command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: RescueCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! RescueCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def rescueCode(input: RescueCommand.Input): RescueCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def rescueIfPrePassCode(input: RescueCommand.Input): Option[RescueCommand.Output]

  /**
   * Triggers changePriority command immediately with the specified input parameters.
   * @return command output specification
   */
  def changePriorityNow(flowId:Id,priority:Int,whoDidIt:Option[String]=None): Try[commandset.flow.ChangePriorityCommand.Output] =
  // priority is passed through without any range check at this level. whoDidIt defaults to None.
  changePriorityNow(ChangePriorityCommand.Input(flowId = flowId,priority = priority,whoDidIt = whoDidIt))

  /**
   * Triggers changePriority command immediately with the specified input parameters.
   * @return command output specification
   */
  def changePriorityNow(input: ChangePriorityCommand.Input): Try[ChangePriorityCommand.Output] =
    Try(changePriorityCode(input))
        
  /**
   * Triggers changePriority command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def changePriorityIfPrePass(input: ChangePriorityCommand.Input): Try[Option[ChangePriorityCommand.Output]] =
    Try(changePriorityIfPrePassCode(input))

  /**
   * Triggers changePriority command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def changePriorityToQ(flowId:Id,priority:Int,whoDidIt:Option[String]=None): Future[commandset.flow.ChangePriorityCommand.Output] =
  sendToQ(ChangePriorityCommand.Input(flowId = flowId,priority = priority,whoDidIt = whoDidIt))
        
  /**
   * Triggers changePriority command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ChangePriorityCommand.Input): Future[ChangePriorityCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ChangePriorityCommand.QMessage(this, input, ack=true)).mapTo[ChangePriorityCommand.Output]

  /**
   * Triggers changePriority command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ChangePriorityCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ChangePriorityCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def changePriorityCode(input: ChangePriorityCommand.Input): ChangePriorityCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def changePriorityIfPrePassCode(input: ChangePriorityCommand.Input): Option[ChangePriorityCommand.Output]

  /**
   * Triggers fireConnectorIfPossible command immediately with the specified input parameters.
   * @return command output specification
   */
  def fireConnectorIfPossibleNow(flowId:Id,connectorName:String): Try[commandset.flow.FireConnectorIfPossibleCommand.Output] =
  fireConnectorIfPossibleNow(FireConnectorIfPossibleCommand.Input(flowId = flowId,connectorName = connectorName))

  /**
   * Triggers fireConnectorIfPossible command immediately with the specified input parameters.
   * @return command output specification
   */
  def fireConnectorIfPossibleNow(input: FireConnectorIfPossibleCommand.Input): Try[FireConnectorIfPossibleCommand.Output] =
    Try(fireConnectorIfPossibleCode(input))
        
  /**
   * Triggers fireConnectorIfPossible command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def fireConnectorIfPossibleIfPrePass(input: FireConnectorIfPossibleCommand.Input): Try[Option[FireConnectorIfPossibleCommand.Output]] =
    Try(fireConnectorIfPossibleIfPrePassCode(input))

  /**
   * Triggers fireConnectorIfPossible command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def fireConnectorIfPossibleToQ(flowId:Id,connectorName:String): Future[commandset.flow.FireConnectorIfPossibleCommand.Output] =
  sendToQ(FireConnectorIfPossibleCommand.Input(flowId = flowId,connectorName = connectorName))
        
  /**
   * Triggers fireConnectorIfPossible command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: FireConnectorIfPossibleCommand.Input): Future[FireConnectorIfPossibleCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(FireConnectorIfPossibleCommand.QMessage(this, input, ack=true)).mapTo[FireConnectorIfPossibleCommand.Output]

  /**
   * Triggers fireConnectorIfPossible command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: FireConnectorIfPossibleCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! FireConnectorIfPossibleCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def fireConnectorIfPossibleCode(input: FireConnectorIfPossibleCommand.Input): FireConnectorIfPossibleCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def fireConnectorIfPossibleIfPrePassCode(input: FireConnectorIfPossibleCommand.Input): Option[FireConnectorIfPossibleCommand.Output]

  /**
   * Triggers forceFireConnector command immediately with the specified input parameters.
   * @return command output specification
   */
  def forceFireConnectorNow(flowId:Id,connectorName:String): Try[commandset.flow.ForceFireConnectorCommand.Output] =
  forceFireConnectorNow(ForceFireConnectorCommand.Input(flowId = flowId,connectorName = connectorName))

  /**
   * Triggers forceFireConnector command immediately with the specified input parameters.
   * @return command output specification
   */
  def forceFireConnectorNow(input: ForceFireConnectorCommand.Input): Try[ForceFireConnectorCommand.Output] =
    Try(forceFireConnectorCode(input))
        
  /**
   * Triggers forceFireConnector command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def forceFireConnectorIfPrePass(input: ForceFireConnectorCommand.Input): Try[Option[ForceFireConnectorCommand.Output]] =
    Try(forceFireConnectorIfPrePassCode(input))

  /**
   * Triggers forceFireConnector command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def forceFireConnectorToQ(flowId:Id,connectorName:String): Future[commandset.flow.ForceFireConnectorCommand.Output] =
  sendToQ(ForceFireConnectorCommand.Input(flowId = flowId,connectorName = connectorName))
        
  /**
   * Triggers forceFireConnector command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: ForceFireConnectorCommand.Input): Future[ForceFireConnectorCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(ForceFireConnectorCommand.QMessage(this, input, ack=true)).mapTo[ForceFireConnectorCommand.Output]

  /**
   * Triggers forceFireConnector command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: ForceFireConnectorCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! ForceFireConnectorCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def forceFireConnectorCode(input: ForceFireConnectorCommand.Input): ForceFireConnectorCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def forceFireConnectorIfPrePassCode(input: ForceFireConnectorCommand.Input): Option[ForceFireConnectorCommand.Output]

  /**
   * Triggers cancelIfPossible command immediately with the specified input parameters.
   * @return command output specification
   */
  def cancelIfPossibleNow(flowId:Id): Try[commandset.flow.CancelIfPossibleCommand.Output] =
  cancelIfPossibleNow(CancelIfPossibleCommand.Input(flowId = flowId))

  /**
   * Triggers cancelIfPossible command immediately with the specified input parameters.
   * @return command output specification
   */
  def cancelIfPossibleNow(input: CancelIfPossibleCommand.Input): Try[CancelIfPossibleCommand.Output] =
    Try(cancelIfPossibleCode(input))
        
  /**
   * Triggers cancelIfPossible command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def cancelIfPossibleIfPrePass(input: CancelIfPossibleCommand.Input): Try[Option[CancelIfPossibleCommand.Output]] =
    Try(cancelIfPossibleIfPrePassCode(input))

  /**
   * Triggers cancelIfPossible command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def cancelIfPossibleToQ(flowId:Id): Future[commandset.flow.CancelIfPossibleCommand.Output] =
  sendToQ(CancelIfPossibleCommand.Input(flowId = flowId))
        
  /**
   * Triggers cancelIfPossible command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: CancelIfPossibleCommand.Input): Future[CancelIfPossibleCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(CancelIfPossibleCommand.QMessage(this, input, ack=true)).mapTo[CancelIfPossibleCommand.Output]

  /**
   * Triggers cancelIfPossible command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: CancelIfPossibleCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! CancelIfPossibleCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def cancelIfPossibleCode(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def cancelIfPossibleIfPrePassCode(input: CancelIfPossibleCommand.Input): Option[CancelIfPossibleCommand.Output]

  /**
   * Triggers setDefaultNetName command immediately with the specified input parameters.
   * @return command output specification
   */
  def setDefaultNetNameNow(fqFlowName:String,netName:String): Try[commandset.flow.SetDefaultNetNameCommand.Output] =
  // fqFlowName and netName are both String and passed by name, as in stallNow.
  setDefaultNetNameNow(SetDefaultNetNameCommand.Input(fqFlowName = fqFlowName,netName = netName))

  /**
   * Triggers setDefaultNetName command immediately with the specified input parameters.
   * @return command output specification
   */
  def setDefaultNetNameNow(input: SetDefaultNetNameCommand.Input): Try[SetDefaultNetNameCommand.Output] =
    Try(setDefaultNetNameCode(input))
        
  /**
   * Triggers setDefaultNetName command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def setDefaultNetNameIfPrePass(input: SetDefaultNetNameCommand.Input): Try[Option[SetDefaultNetNameCommand.Output]] =
    Try(setDefaultNetNameIfPrePassCode(input))

  /**
   * Triggers setDefaultNetName command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def setDefaultNetNameToQ(fqFlowName:String,netName:String): Future[commandset.flow.SetDefaultNetNameCommand.Output] =
  sendToQ(SetDefaultNetNameCommand.Input(fqFlowName = fqFlowName,netName = netName))
        
  /**
   * Triggers setDefaultNetName command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: SetDefaultNetNameCommand.Input): Future[SetDefaultNetNameCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(SetDefaultNetNameCommand.QMessage(this, input, ack=true)).mapTo[SetDefaultNetNameCommand.Output]

  /**
   * Triggers setDefaultNetName command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: SetDefaultNetNameCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! SetDefaultNetNameCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def setDefaultNetNameCode(input: SetDefaultNetNameCommand.Input): SetDefaultNetNameCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def setDefaultNetNameIfPrePassCode(input: SetDefaultNetNameCommand.Input): Option[SetDefaultNetNameCommand.Output]

  /**
   * Triggers unsetDefaultNetName command immediately with the specified input parameters.
   * @return command output specification
   */
  def unsetDefaultNetNameNow(fqFlowName:String): Try[commandset.flow.UnsetDefaultNetNameCommand.Output] =
  unsetDefaultNetNameNow(UnsetDefaultNetNameCommand.Input(fqFlowName = fqFlowName))

  /**
   * Triggers unsetDefaultNetName command immediately with the specified input parameters.
   * @return command output specification
   */
  def unsetDefaultNetNameNow(input: UnsetDefaultNetNameCommand.Input): Try[UnsetDefaultNetNameCommand.Output] =
    Try(unsetDefaultNetNameCode(input))
        
  /**
   * Triggers unsetDefaultNetName command (if pre-pass) immediately with the specified input parameters.
   * @return command output specification
   */
  def unsetDefaultNetNameIfPrePass(input: UnsetDefaultNetNameCommand.Input): Try[Option[UnsetDefaultNetNameCommand.Output]] =
    Try(unsetDefaultNetNameIfPrePassCode(input))

  /**
   * Triggers unsetDefaultNetName command by putting its input into queue with the specified input parameters.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def unsetDefaultNetNameToQ(fqFlowName:String): Future[commandset.flow.UnsetDefaultNetNameCommand.Output] =
  sendToQ(UnsetDefaultNetNameCommand.Input(fqFlowName = fqFlowName))
        
  /**
   * Triggers unsetDefaultNetName command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * @return command output specification
   */
  def sendToQ(input: UnsetDefaultNetNameCommand.Input): Future[UnsetDefaultNetNameCommand.Output] =
    Smile.grab[BigBossCommandQueue].actorRef.ask(UnsetDefaultNetNameCommand.QMessage(this, input, ack=true)).mapTo[UnsetDefaultNetNameCommand.Output]

  /**
   * Triggers unsetDefaultNetName command by putting its input into queue.
   * Command will be invoked later in a transactional context.
   * The call is no reply - fire and forget.
   */
  def fnfToQ(input: UnsetDefaultNetNameCommand.Input): Unit =
    Smile.grab[BigBossCommandQueue].actorRef ! UnsetDefaultNetNameCommand.QMessage(this, input, ack=false)

  /**
   * Executes command logic within a transaction, broadcast, log, notify.
   */
  protected def unsetDefaultNetNameCode(input: UnsetDefaultNetNameCommand.Input): UnsetDefaultNetNameCommand.Output
    
  /**
   * Performs domain validations and executes command logic within a transaction, broadcast, log, notify - if validations pass.
   * Returns None if validations failed (and command didn't execute)
   */
  protected def unsetDefaultNetNameIfPrePassCode(input: UnsetDefaultNetNameCommand.Input): Option[UnsetDefaultNetNameCommand.Output]
  
}

/**
 * Holds the domain logic objects that every command receives through executeAllTheWay and
 * executeIfPrePass. Each is resolved from Smile on first access and then kept for the life of this
 * instance. A DomainLogicRef can therefore be built before either domain logic is available.
 */
class DomainLogicRef {
  /**
   * Not resolved until a command first reads it. Any failure of Smile.grab therefore surfaces at
   * that first access, inside the running command, not when this object is created.
   */
  lazy val flowDomain: FlowDomainLogic = Smile.grab[FlowDomainLogic]
  /**
   * Lazy for the same reason as flowDomain. A command that never reads flowConnector never
   * triggers this lookup.
   */
  lazy val flowConnector: FlowConnectorDomainLogic = Smile.grab[FlowConnectorDomainLogic]
  
}

/**
 * The concrete command set. Each hook hands its input and this instance's domainLogicRef to the
 * matching command object.
 */
class FlowCommandSetImpl extends FlowCommandSet {
  /**
   * A strict val, so the DomainLogicRef is fetched from Smile when this class is constructed. The
   * domain logics inside it stay unresolved until first use. This val also satisfies the trait's
   * abstract domainLogicRef.
   */
  val domainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  
  /** see: [[FlowCommandSet.createCode]]  */
  protected def createCode(input: CreateCommand.Input): CreateCommand.Output =
    // executeAllTheWay's result is cast to CreateCommand.Output. If it is anything else, the cast
    // throws a ClassCastException, which createNow turns into a Failure. The other xCode hooks
    // below follow the same pattern with their own Output type.
    CreateCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[CreateCommand.Output]
    
  /** see: [[FlowCommandSet.createIfPrePassCode]]  */
  protected def createIfPrePassCode(input: CreateCommand.Input): Option[CreateCommand.Output] =
    // executeIfPrePass already returns the typed Option, so no cast is needed here. None means
    // validations failed and nothing ran.
    CreateCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.stallAllCode]]  */
  protected def stallAllCode(input: StallAllCommand.Input): StallAllCommand.Output =
    StallAllCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[StallAllCommand.Output]
    
  /** see: [[FlowCommandSet.stallAllIfPrePassCode]]  */
  protected def stallAllIfPrePassCode(input: StallAllCommand.Input): Option[StallAllCommand.Output] =
    StallAllCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.stallCode]]  */
  protected def stallCode(input: StallCommand.Input): StallCommand.Output =
    StallCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[StallCommand.Output]
    
  /** see: [[FlowCommandSet.stallIfPrePassCode]]  */
  protected def stallIfPrePassCode(input: StallCommand.Input): Option[StallCommand.Output] =
    StallCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.releaseAllCode]]  */
  protected def releaseAllCode(input: ReleaseAllCommand.Input): ReleaseAllCommand.Output =
    ReleaseAllCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ReleaseAllCommand.Output]
    
  /** see: [[FlowCommandSet.releaseAllIfPrePassCode]]  */
  protected def releaseAllIfPrePassCode(input: ReleaseAllCommand.Input): Option[ReleaseAllCommand.Output] =
    ReleaseAllCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.releaseCode]]  */
  protected def releaseCode(input: ReleaseCommand.Input): ReleaseCommand.Output =
    ReleaseCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ReleaseCommand.Output]
    
  /** see: [[FlowCommandSet.releaseIfPrePassCode]]  */
  protected def releaseIfPrePassCode(input: ReleaseCommand.Input): Option[ReleaseCommand.Output] =
    ReleaseCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.releaseOneCode]]  */
  protected def releaseOneCode(input: ReleaseOneCommand.Input): ReleaseOneCommand.Output =
    ReleaseOneCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ReleaseOneCommand.Output]
    
  /** see: [[FlowCommandSet.releaseOneIfPrePassCode]]  */
  protected def releaseOneIfPrePassCode(input: ReleaseOneCommand.Input): Option[ReleaseOneCommand.Output] =
    ReleaseOneCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.resetCode]]  */
  protected def resetCode(input: ResetCommand.Input): ResetCommand.Output =
    ResetCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ResetCommand.Output]
    
  /** see: [[FlowCommandSet.resetIfPrePassCode]]  */
  protected def resetIfPrePassCode(input: ResetCommand.Input): Option[ResetCommand.Output] =
    ResetCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.addTagCode]]  */
  protected def addTagCode(input: AddTagCommand.Input): AddTagCommand.Output =
    AddTagCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[AddTagCommand.Output]
    
  /** see: [[FlowCommandSet.addTagIfPrePassCode]]  */
  protected def addTagIfPrePassCode(input: AddTagCommand.Input): Option[AddTagCommand.Output] =
    AddTagCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.removeTagCode]]  */
  protected def removeTagCode(input: RemoveTagCommand.Input): RemoveTagCommand.Output =
    RemoveTagCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[RemoveTagCommand.Output]
    
  /** see: [[FlowCommandSet.removeTagIfPrePassCode]]  */
  protected def removeTagIfPrePassCode(input: RemoveTagCommand.Input): Option[RemoveTagCommand.Output] =
    RemoveTagCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.removeTagValueCode]]  */
  protected def removeTagValueCode(input: RemoveTagValueCommand.Input): RemoveTagValueCommand.Output =
    RemoveTagValueCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[RemoveTagValueCommand.Output]
    
  /** see: [[FlowCommandSet.removeTagValueIfPrePassCode]]  */
  protected def removeTagValueIfPrePassCode(input: RemoveTagValueCommand.Input): Option[RemoveTagValueCommand.Output] =
    RemoveTagValueCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.cancelCode]]  */
  protected def cancelCode(input: CancelCommand.Input): CancelCommand.Output =
    CancelCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[CancelCommand.Output]
    
  /** see: [[FlowCommandSet.cancelIfPrePassCode]]  */
  protected def cancelIfPrePassCode(input: CancelCommand.Input): Option[CancelCommand.Output] =
    CancelCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.forceCompleteCode]]  */
  protected def forceCompleteCode(input: ForceCompleteCommand.Input): ForceCompleteCommand.Output =
    ForceCompleteCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ForceCompleteCommand.Output]
    
  /** see: [[FlowCommandSet.forceCompleteIfPrePassCode]]  */
  protected def forceCompleteIfPrePassCode(input: ForceCompleteCommand.Input): Option[ForceCompleteCommand.Output] =
    ForceCompleteCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.addCommentCode]]  */
  protected def addCommentCode(input: AddCommentCommand.Input): AddCommentCommand.Output =
    AddCommentCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[AddCommentCommand.Output]
    
  /** see: [[FlowCommandSet.addCommentIfPrePassCode]]  */
  protected def addCommentIfPrePassCode(input: AddCommentCommand.Input): Option[AddCommentCommand.Output] =
    AddCommentCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.addCommentToTaskCode]]  */
  protected def addCommentToTaskCode(input: AddCommentToTaskCommand.Input): AddCommentToTaskCommand.Output =
    AddCommentToTaskCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[AddCommentToTaskCommand.Output]
    
  /** see: [[FlowCommandSet.addCommentToTaskIfPrePassCode]]  */
  protected def addCommentToTaskIfPrePassCode(input: AddCommentToTaskCommand.Input): Option[AddCommentToTaskCommand.Output] =
    AddCommentToTaskCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.recheckCode]]  */
  protected def recheckCode(input: RecheckCommand.Input): RecheckCommand.Output =
    RecheckCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[RecheckCommand.Output]
    
  /** see: [[FlowCommandSet.recheckIfPrePassCode]]  */
  protected def recheckIfPrePassCode(input: RecheckCommand.Input): Option[RecheckCommand.Output] =
    RecheckCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.rescueCode]]  */
  protected def rescueCode(input: RescueCommand.Input): RescueCommand.Output =
    RescueCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[RescueCommand.Output]
    
  /** see: [[FlowCommandSet.rescueIfPrePassCode]]  */
  protected def rescueIfPrePassCode(input: RescueCommand.Input): Option[RescueCommand.Output] =
    RescueCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.changePriorityCode]]  */
  protected def changePriorityCode(input: ChangePriorityCommand.Input): ChangePriorityCommand.Output =
    ChangePriorityCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ChangePriorityCommand.Output]
    
  /** see: [[FlowCommandSet.changePriorityIfPrePassCode]]  */
  protected def changePriorityIfPrePassCode(input: ChangePriorityCommand.Input): Option[ChangePriorityCommand.Output] =
    ChangePriorityCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.fireConnectorIfPossibleCode]]  */
  protected def fireConnectorIfPossibleCode(input: FireConnectorIfPossibleCommand.Input): FireConnectorIfPossibleCommand.Output =
    FireConnectorIfPossibleCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[FireConnectorIfPossibleCommand.Output]
    
  /** see: [[FlowCommandSet.fireConnectorIfPossibleIfPrePassCode]]  */
  protected def fireConnectorIfPossibleIfPrePassCode(input: FireConnectorIfPossibleCommand.Input): Option[FireConnectorIfPossibleCommand.Output] =
    FireConnectorIfPossibleCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.forceFireConnectorCode]]  */
  protected def forceFireConnectorCode(input: ForceFireConnectorCommand.Input): ForceFireConnectorCommand.Output =
    ForceFireConnectorCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[ForceFireConnectorCommand.Output]
    
  /** see: [[FlowCommandSet.forceFireConnectorIfPrePassCode]]  */
  protected def forceFireConnectorIfPrePassCode(input: ForceFireConnectorCommand.Input): Option[ForceFireConnectorCommand.Output] =
    ForceFireConnectorCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.cancelIfPossibleCode]]  */
  protected def cancelIfPossibleCode(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommand.Output =
    CancelIfPossibleCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[CancelIfPossibleCommand.Output]
    
  /** see: [[FlowCommandSet.cancelIfPossibleIfPrePassCode]]  */
  protected def cancelIfPossibleIfPrePassCode(input: CancelIfPossibleCommand.Input): Option[CancelIfPossibleCommand.Output] =
    CancelIfPossibleCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.setDefaultNetNameCode]]  */
  protected def setDefaultNetNameCode(input: SetDefaultNetNameCommand.Input): SetDefaultNetNameCommand.Output =
    SetDefaultNetNameCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[SetDefaultNetNameCommand.Output]
    
  /** see: [[FlowCommandSet.setDefaultNetNameIfPrePassCode]]  */
  protected def setDefaultNetNameIfPrePassCode(input: SetDefaultNetNameCommand.Input): Option[SetDefaultNetNameCommand.Output] =
    SetDefaultNetNameCommand.executeIfPrePass(input)(domainLogicRef)
        
  /** see: [[FlowCommandSet.unsetDefaultNetNameCode]]  */
  protected def unsetDefaultNetNameCode(input: UnsetDefaultNetNameCommand.Input): UnsetDefaultNetNameCommand.Output =
    UnsetDefaultNetNameCommand.executeAllTheWay(input)(domainLogicRef).asInstanceOf[UnsetDefaultNetNameCommand.Output]
    
  /** see: [[FlowCommandSet.unsetDefaultNetNameIfPrePassCode]]  */
  protected def unsetDefaultNetNameIfPrePassCode(input: UnsetDefaultNetNameCommand.Input): Option[UnsetDefaultNetNameCommand.Output] =
    UnsetDefaultNetNameCommand.executeIfPrePass(input)(domainLogicRef)
        
  
}

/**
 * One function per command, from its Pre to what it produces. Only create and reset return their
 * Output paired with the raised event. Every other command returns just the event.
 */
trait FlowCommandSetCommands {
  /**
   * The implementation must build both the event and the caller-visible CreateCommand.Output here.
   */
  def create: CreateCommand.Pre => (CreateCommand.EventRaised, CreateCommand.Output)
  def stallAll: StallAllCommand.Pre => StallAllCommand.EventRaised
  def stall: StallCommand.Pre => StallCommand.EventRaised
  def releaseAll: ReleaseAllCommand.Pre => ReleaseAllCommand.EventRaised
  def release: ReleaseCommand.Pre => ReleaseCommand.EventRaised
  def releaseOne: ReleaseOneCommand.Pre => ReleaseOneCommand.EventRaised
  /**
   * Like create, reset must produce its ResetCommand.Output together with the event.
   */
  def reset: ResetCommand.Pre => (ResetCommand.EventRaised, ResetCommand.Output)
  def addTag: AddTagCommand.Pre => AddTagCommand.EventRaised
  def removeTag: RemoveTagCommand.Pre => RemoveTagCommand.EventRaised
  def removeTagValue: RemoveTagValueCommand.Pre => RemoveTagValueCommand.EventRaised
  def cancel: CancelCommand.Pre => CancelCommand.EventRaised
  def forceComplete: ForceCompleteCommand.Pre => ForceCompleteCommand.EventRaised
  def addComment: AddCommentCommand.Pre => AddCommentCommand.EventRaised
  def addCommentToTask: AddCommentToTaskCommand.Pre => AddCommentToTaskCommand.EventRaised
  def recheck: RecheckCommand.Pre => RecheckCommand.EventRaised
  def rescue: RescueCommand.Pre => RescueCommand.EventRaised
  def changePriority: ChangePriorityCommand.Pre => ChangePriorityCommand.EventRaised
  def fireConnectorIfPossible: FireConnectorIfPossibleCommand.Pre => FireConnectorIfPossibleCommand.EventRaised
  def forceFireConnector: ForceFireConnectorCommand.Pre => ForceFireConnectorCommand.EventRaised
  def cancelIfPossible: CancelIfPossibleCommand.Pre => CancelIfPossibleCommand.EventRaised
  def setDefaultNetName: SetDefaultNetNameCommand.Pre => SetDefaultNetNameCommand.EventRaised
  def unsetDefaultNetName: UnsetDefaultNetNameCommand.Pre => UnsetDefaultNetNameCommand.EventRaised
}
