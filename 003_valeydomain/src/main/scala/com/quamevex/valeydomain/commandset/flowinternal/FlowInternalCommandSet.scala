/*
 * Gives flow-internal commands a single calling surface. For each command, the caller builds the
 * command's Input and picks one of three paths: run it synchronously on the current thread inside
 * a Try, ask an actor-backed command queue for a typed reply, or tell the queue without waiting.
 * The synchronous paths call abstract protected hooks. FlowInternalCommandSetImpl fills those
 * hooks by forwarding to each command object's executeAllTheWay or executeIfPrePass, with a
 * DomainLogicRef that lazily resolves the flow domain logic. Recreate and reset-and-down messages
 * go to BigBossCommandQueue, and every other command goes to ValeyDomainCommandQueue.
 */
package com.quamevex.valeydomain
package commandset.flowinternal

import akka.pattern._
import akka.util.Timeout
import com.iteration3.Smile
import com.iteration3.smile.{Id, DateTime}
import com.quamevex.valeydomain.commandset.flowinternal.CancelFlowCommand.EventRaised
import com.quamevex.valeydomain.queue.{BigBossCommandQueue, ValeyDomainCommandQueue}
import scala.concurrent.duration.DurationInt
import scala.util.Try

/**
 * All thirteen commands follow the same shape: two Now overloads, an IfPrePass call, a ToQ
 * convenience, an overloaded sendToQ and fnfToQ chosen by the Input type, and two abstract
 * protected hooks. Adding a command means repeating all of these here and adding the matching
 * hooks in the implementing class. Each queued message carries a reference to this set next to the
 * input.
 */
trait FlowInternalCommandSet {
  /**
   * Abstract here and unused by the trait itself; the implementing class resolves it and passes it
   * to every command object's execute calls.
   */
  def domainLogicRef: DomainLogicRef 
  /**
   * The actor system's dispatcher, made available as an implicit execution context; being lazy, it
   * is looked up on first use rather than when the trait is initialized.
   */
  implicit private lazy val dispatcher = Smile.actorSystem.akkaActorSystem.dispatcher

  /**
   * Packs the loose arguments into a RecreateCommand.Input in declaration order and runs it
   * synchronously; an omitted reset reason or actor defaults to None.
   */
  def recreateNow(flowId: Id, newFlowId: Id, resetReason: Option[String] = None, whoDidIt: Option[String] = None): Try[RecreateCommand.Output] =
    recreateNow(RecreateCommand.Input(flowId, newFlowId, resetReason, whoDidIt))

  /**
   * Runs the full command on the caller's thread. A non-fatal exception thrown by the hook becomes
   * a Failure instead of propagating; fatal errors still escape the Try.
   */
  def recreateNow(input: RecreateCommand.Input): Try[RecreateCommand.Output] = Try { recreateCode(input) }
  /**
   * Three outcomes reach the caller: Failure if the hook threw, Success(None) if the hook produced
   * no output, and Success(Some(out)) with the result otherwise.
   */
  def recreateIfPrePass(input: RecreateCommand.Input): Try[Option[RecreateCommand.Output]] = Try {
    recreateIfPrePassCode(input)
  }

  /**
   * Queued form of recreateNow with the same defaults; the returned Future completes only when the
   * queue actor replies.
   */
  def recreateToQ(flowId: Id, newFlowId: Id, resetReason: Option[String] = None, whoDidIt: Option[String] = None): concurrent.Future[RecreateCommand.Output] =
    sendToQ(RecreateCommand.Input(flowId, newFlowId, resetReason, whoDidIt))
  /**
   * Asks BigBossCommandQueue with the flag set to true, then casts the reply with mapTo. The
   * Future fails with an AskTimeoutException if no reply arrives within the 30-second implicit
   * timeout, and with a ClassCastException if the reply is not a RecreateCommand.Output. The queue
   * is looked up through Smile.grab on every call.
   */
  def sendToQ(input: RecreateCommand.Input): concurrent.Future[RecreateCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? RecreateCommand.QMessage(this, input, true)).mapTo[RecreateCommand.Output]
  }
  /**
   * Tells the same queue with the flag set to false and returns at once, so the caller learns
   * nothing of success, failure or output.
   */
  def fnfToQ(input: RecreateCommand.Input): Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! RecreateCommand.QMessage(this, input, false)
  }

  /**
   * Hooks behind the Now and IfPrePass paths; they run on whichever thread calls those methods and
   * may throw, because their callers wrap them in Try.
   */
  protected def recreateCode(input: RecreateCommand.Input): RecreateCommand.Output
  protected def recreateIfPrePassCode(input: RecreateCommand.Input): Option[RecreateCommand.Output]

  /**
   * Reset-and-down shares recreate's routing: both of its queued forms target BigBossCommandQueue
   * rather than ValeyDomainCommandQueue.
   */
  def resetAndDownNow(flowId: Id, sourceFlowId: Id): Try[ResetAndDownCommand.Output] =
    resetAndDownNow(ResetAndDownCommand.Input(flowId, sourceFlowId))

  def resetAndDownNow(input: ResetAndDownCommand.Input): Try[ResetAndDownCommand.Output] = Try { resetAndDownCode(input) }
  def resetAndDownIfPrePass(input: ResetAndDownCommand.Input): Try[Option[ResetAndDownCommand.Output]] = Try {
    resetAndDownIfPrePassCode(input)
  }

  def resetAndDownToQ(flowId: Id, sourceFlowId: Id): concurrent.Future[ResetAndDownCommand.Output] =
    sendToQ(ResetAndDownCommand.Input(flowId, sourceFlowId))
  /**
   * Overload resolution on the Input type picks this sendToQ. Passing another command's Input
   * therefore silently selects that command's overload instead of failing to compile.
   */
  def sendToQ(input: ResetAndDownCommand.Input): concurrent.Future[ResetAndDownCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ResetAndDownCommand.QMessage(this, input, true)).mapTo[ResetAndDownCommand.Output]
  }
  def fnfToQ(input: ResetAndDownCommand.Input): Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ResetAndDownCommand.QMessage(this, input, false)
  }

  protected def resetAndDownCode(input: ResetAndDownCommand.Input): ResetAndDownCommand.Output
  protected def resetAndDownIfPrePassCode(input: ResetAndDownCommand.Input): Option[ResetAndDownCommand.Output]

  /**
   * force defaults to false and travels unchanged inside the Input to the command object; this
   * layer does not read it.
   */
  def fireConnectorNow(flowId: Id, connectorName: String, force: Boolean = false): Try[FireConnectorCommand.Output] =
    fireConnectorNow(FireConnectorCommand.Input(flowId, connectorName, force))

  def fireConnectorNow(input: FireConnectorCommand.Input): Try[FireConnectorCommand.Output] = Try { fireConnectorCode(input) }
  def fireConnectorIfPrePass(input: FireConnectorCommand.Input): Try[Option[FireConnectorCommand.Output]] = Try {
    fireConnectorIfPrePassCode(input)
  }

  def fireConnectorToQ(flowId: Id, connectorName: String, force: Boolean = false): concurrent.Future[FireConnectorCommand.Output] =
    sendToQ(FireConnectorCommand.Input(flowId, connectorName, force))
  /**
   * From here on, every command's queued forms address ValeyDomainCommandQueue. Moving a command
   * to another queue means editing both its sendToQ and its fnfToQ.
   */
  def sendToQ(input: FireConnectorCommand.Input): concurrent.Future[FireConnectorCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? FireConnectorCommand.QMessage(this, input, true)).mapTo[FireConnectorCommand.Output]
  }
  def fnfToQ(input: FireConnectorCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! FireConnectorCommand.QMessage(this, input, false)
  }

  protected def fireConnectorCode(input: FireConnectorCommand.Input): FireConnectorCommand.Output
  protected def fireConnectorIfPrePassCode(input: FireConnectorCommand.Input): Option[FireConnectorCommand.Output]

  /**
   * Firing the black board needs only the flow id, so the convenience overloads take a single
   * argument.
   */
  def fireBlackBoardNow(flowId: Id): Try[FireBlackBoardCommand.Output] =
    fireBlackBoardNow(FireBlackBoardCommand.Input(flowId))

  def fireBlackBoardNow(input: FireBlackBoardCommand.Input): Try[FireBlackBoardCommand.Output] = Try { fireBlackBoardCode(input) }
  def fireBlackBoardIfPrePass(input: FireBlackBoardCommand.Input): Try[Option[FireBlackBoardCommand.Output]] = Try {
    fireBlackBoardIfPrePassCode(input)
  }

  def fireBlackBoardToQ(flowId: Id): concurrent.Future[FireBlackBoardCommand.Output] =
    sendToQ(FireBlackBoardCommand.Input(flowId))
  def sendToQ(input: FireBlackBoardCommand.Input): concurrent.Future[FireBlackBoardCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? FireBlackBoardCommand.QMessage(this, input, true)).mapTo[FireBlackBoardCommand.Output]
  }
  def fnfToQ(input: FireBlackBoardCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! FireBlackBoardCommand.QMessage(this, input, false)
  }

  protected def fireBlackBoardCode(input: FireBlackBoardCommand.Input): FireBlackBoardCommand.Output
  protected def fireBlackBoardIfPrePassCode(input: FireBlackBoardCommand.Input): Option[FireBlackBoardCommand.Output]

  /**
   * taskName goes into the Input as the second field; the queued convenience form builds the
   * identical Input.
   */
  def enableOutboundConnectorNow(flowId: Id, taskName: String): Try[EnableOutboundConnectorCommand.Output] =
    enableOutboundConnectorNow(EnableOutboundConnectorCommand.Input(flowId, taskName))

  def enableOutboundConnectorNow(input: EnableOutboundConnectorCommand.Input): Try[EnableOutboundConnectorCommand.Output] = Try { enableOutboundConnectorCode(input) }
  def enableOutboundConnectorIfPrePass(input: EnableOutboundConnectorCommand.Input): Try[Option[EnableOutboundConnectorCommand.Output]] = Try {
    enableOutboundConnectorIfPrePassCode(input)
  }

  def enableOutboundConnectorToQ(flowId: Id, taskName: String): concurrent.Future[EnableOutboundConnectorCommand.Output] =
    sendToQ(EnableOutboundConnectorCommand.Input(flowId, taskName))
  def sendToQ(input: EnableOutboundConnectorCommand.Input): concurrent.Future[EnableOutboundConnectorCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? EnableOutboundConnectorCommand.QMessage(this, input, true)).mapTo[EnableOutboundConnectorCommand.Output]
  }
  def fnfToQ(input: EnableOutboundConnectorCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! EnableOutboundConnectorCommand.QMessage(this, input, false)
  }

  protected def enableOutboundConnectorCode(input: EnableOutboundConnectorCommand.Input): EnableOutboundConnectorCommand.Output
  protected def enableOutboundConnectorIfPrePassCode(input: EnableOutboundConnectorCommand.Input): Option[EnableOutboundConnectorCommand.Output]

  /**
   * sourceId is required and comes after defaulted parameters. A caller relying on the defaults
   * must therefore pass it by name, for example cancelFlowNow(id, sourceId = src).
   */
  def cancelFlowNow(flowId: Id, reason: Option[String] = None, whoDidIt: Option[String] = None, sourceId: Id): Try[CancelFlowCommand.Output] =
    cancelFlowNow(CancelFlowCommand.Input(flowId, reason, whoDidIt, sourceId))

  def cancelFlowNow(input: CancelFlowCommand.Input): Try[CancelFlowCommand.Output] = Try { cancelFlowCode(input) }
  def cancelFlowIfPrePass(input: CancelFlowCommand.Input): Try[Option[CancelFlowCommand.Output]] = Try {
    cancelFlowIfPrePassCode(input)
  }

  /**
   * Same parameter order as cancelFlowNow, so the named-argument rule for sourceId applies here
   * too.
   */
  def cancelFlowToQ(flowId: Id, reason: Option[String] = None, whoDidIt: Option[String] = None, sourceId: Id): concurrent.Future[CancelFlowCommand.Output] =
    sendToQ(CancelFlowCommand.Input(flowId, reason, whoDidIt, sourceId))
  def sendToQ(input: CancelFlowCommand.Input): concurrent.Future[CancelFlowCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CancelFlowCommand.QMessage(this, input, true)).mapTo[CancelFlowCommand.Output]
  }
  def fnfToQ(input: CancelFlowCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CancelFlowCommand.QMessage(this, input, false)
  }

  protected def cancelFlowCode(input: CancelFlowCommand.Input): CancelFlowCommand.Output
  protected def cancelFlowIfPrePassCode(input: CancelFlowCommand.Input): Option[CancelFlowCommand.Output]

  def endFlowNow(flowId: Id): Try[EndFlowCommand.Output] =
    endFlowNow(EndFlowCommand.Input(flowId))

  def endFlowNow(input: EndFlowCommand.Input): Try[EndFlowCommand.Output] = Try { endFlowCode(input) }
  def endFlowIfPrePass(input: EndFlowCommand.Input): Try[Option[EndFlowCommand.Output]] = Try {
    endFlowIfPrePassCode(input)
  }

  /**
   * Only the flow id is needed; the Future completes with whatever ValeyDomainCommandQueue
   * replies, cast to EndFlowCommand.Output.
   */
  def endFlowToQ(flowId: Id): concurrent.Future[EndFlowCommand.Output] =
    sendToQ(EndFlowCommand.Input(flowId))
  def sendToQ(input: EndFlowCommand.Input): concurrent.Future[EndFlowCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? EndFlowCommand.QMessage(this, input, true)).mapTo[EndFlowCommand.Output]
  }
  def fnfToQ(input: EndFlowCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! EndFlowCommand.QMessage(this, input, false)
  }

  protected def endFlowCode(input: EndFlowCommand.Input): EndFlowCommand.Output
  protected def endFlowIfPrePassCode(input: EndFlowCommand.Input): Option[EndFlowCommand.Output]

  /**
   * state and at are packed into the Input in that order; the queued form takes the same three
   * values and builds the same Input.
   */
  def scheduleTimeoutNow(flowId: Id, state: String, at: DateTime): Try[ScheduleTimeoutCommand.Output] =
    scheduleTimeoutNow(ScheduleTimeoutCommand.Input(flowId, state, at))

  def scheduleTimeoutNow(input: ScheduleTimeoutCommand.Input): Try[ScheduleTimeoutCommand.Output] = Try { scheduleTimeoutCode(input) }
  def scheduleTimeoutIfPrePass(input: ScheduleTimeoutCommand.Input): Try[Option[ScheduleTimeoutCommand.Output]] = Try {
    scheduleTimeoutIfPrePassCode(input)
  }

  def scheduleTimeoutToQ(flowId: Id, state: String, at: DateTime): concurrent.Future[ScheduleTimeoutCommand.Output] =
    sendToQ(ScheduleTimeoutCommand.Input(flowId, state, at))
  def sendToQ(input: ScheduleTimeoutCommand.Input): concurrent.Future[ScheduleTimeoutCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? ScheduleTimeoutCommand.QMessage(this, input, true)).mapTo[ScheduleTimeoutCommand.Output]
  }
  def fnfToQ(input: ScheduleTimeoutCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! ScheduleTimeoutCommand.QMessage(this, input, false)
  }

  protected def scheduleTimeoutCode(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommand.Output
  protected def scheduleTimeoutIfPrePassCode(input: ScheduleTimeoutCommand.Input): Option[ScheduleTimeoutCommand.Output]

  /**
   * Takes the flow id and state only, like satisfyTimeout; the two differ only in the command
   * object their hooks reach.
   */
  def cancelTimeoutNow(flowId: Id, state: String): Try[CancelTimeoutCommand.Output] =
    cancelTimeoutNow(CancelTimeoutCommand.Input(flowId, state))

  def cancelTimeoutNow(input: CancelTimeoutCommand.Input): Try[CancelTimeoutCommand.Output] = Try { cancelTimeoutCode(input) }
  def cancelTimeoutIfPrePass(input: CancelTimeoutCommand.Input): Try[Option[CancelTimeoutCommand.Output]] = Try {
    cancelTimeoutIfPrePassCode(input)
  }

  def cancelTimeoutToQ(flowId: Id, state: String): concurrent.Future[CancelTimeoutCommand.Output] =
    sendToQ(CancelTimeoutCommand.Input(flowId, state))
  def sendToQ(input: CancelTimeoutCommand.Input): concurrent.Future[CancelTimeoutCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CancelTimeoutCommand.QMessage(this, input, true)).mapTo[CancelTimeoutCommand.Output]
  }
  def fnfToQ(input: CancelTimeoutCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CancelTimeoutCommand.QMessage(this, input, false)
  }

  protected def cancelTimeoutCode(input: CancelTimeoutCommand.Input): CancelTimeoutCommand.Output
  protected def cancelTimeoutIfPrePassCode(input: CancelTimeoutCommand.Input): Option[CancelTimeoutCommand.Output]

  def satisfyTimeoutNow(flowId: Id, state: String): Try[SatisfyTimeoutCommand.Output] =
    satisfyTimeoutNow(SatisfyTimeoutCommand.Input(flowId, state))

  def satisfyTimeoutNow(input: SatisfyTimeoutCommand.Input): Try[SatisfyTimeoutCommand.Output] = Try { satisfyTimeoutCode(input) }
  def satisfyTimeoutIfPrePass(input: SatisfyTimeoutCommand.Input): Try[Option[SatisfyTimeoutCommand.Output]] = Try {
    satisfyTimeoutIfPrePassCode(input)
  }

  def satisfyTimeoutToQ(flowId: Id, state: String): concurrent.Future[SatisfyTimeoutCommand.Output] =
    sendToQ(SatisfyTimeoutCommand.Input(flowId, state))
  def sendToQ(input: SatisfyTimeoutCommand.Input): concurrent.Future[SatisfyTimeoutCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? SatisfyTimeoutCommand.QMessage(this, input, true)).mapTo[SatisfyTimeoutCommand.Output]
  }
  def fnfToQ(input: SatisfyTimeoutCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! SatisfyTimeoutCommand.QMessage(this, input, false)
  }

  protected def satisfyTimeoutCode(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommand.Output
  protected def satisfyTimeoutIfPrePassCode(input: SatisfyTimeoutCommand.Input): Option[SatisfyTimeoutCommand.Output]

  /**
   * The three recordBBTask commands share a (flowId, taskName) input shape and differ only in the
   * command object behind their hooks.
   */
  def recordBBTaskCreatedNow(flowId: Id, taskName: String): Try[RecordBBTaskCreatedCommand.Output] =
    recordBBTaskCreatedNow(RecordBBTaskCreatedCommand.Input(flowId, taskName))

  def recordBBTaskCreatedNow(input: RecordBBTaskCreatedCommand.Input): Try[RecordBBTaskCreatedCommand.Output] = Try { recordBBTaskCreatedCode(input) }
  def recordBBTaskCreatedIfPrePass(input: RecordBBTaskCreatedCommand.Input): Try[Option[RecordBBTaskCreatedCommand.Output]] = Try {
    recordBBTaskCreatedIfPrePassCode(input)
  }

  def recordBBTaskCreatedToQ(flowId: Id, taskName: String): concurrent.Future[RecordBBTaskCreatedCommand.Output] =
    sendToQ(RecordBBTaskCreatedCommand.Input(flowId, taskName))
  def sendToQ(input: RecordBBTaskCreatedCommand.Input): concurrent.Future[RecordBBTaskCreatedCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RecordBBTaskCreatedCommand.QMessage(this, input, true)).mapTo[RecordBBTaskCreatedCommand.Output]
  }
  def fnfToQ(input: RecordBBTaskCreatedCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RecordBBTaskCreatedCommand.QMessage(this, input, false)
  }

  protected def recordBBTaskCreatedCode(input: RecordBBTaskCreatedCommand.Input): RecordBBTaskCreatedCommand.Output
  protected def recordBBTaskCreatedIfPrePassCode(input: RecordBBTaskCreatedCommand.Input): Option[RecordBBTaskCreatedCommand.Output]

  def recordBBTaskCompletedNow(flowId: Id, taskName: String): Try[RecordBBTaskCompletedCommand.Output] =
    recordBBTaskCompletedNow(RecordBBTaskCompletedCommand.Input(flowId, taskName))

  def recordBBTaskCompletedNow(input: RecordBBTaskCompletedCommand.Input): Try[RecordBBTaskCompletedCommand.Output] = Try { recordBBTaskCompletedCode(input) }
  def recordBBTaskCompletedIfPrePass(input: RecordBBTaskCompletedCommand.Input): Try[Option[RecordBBTaskCompletedCommand.Output]] = Try {
    recordBBTaskCompletedIfPrePassCode(input)
  }

  def recordBBTaskCompletedToQ(flowId: Id, taskName: String): concurrent.Future[RecordBBTaskCompletedCommand.Output] =
    sendToQ(RecordBBTaskCompletedCommand.Input(flowId, taskName))
  def sendToQ(input: RecordBBTaskCompletedCommand.Input): concurrent.Future[RecordBBTaskCompletedCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RecordBBTaskCompletedCommand.QMessage(this, input, true)).mapTo[RecordBBTaskCompletedCommand.Output]
  }
  def fnfToQ(input: RecordBBTaskCompletedCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RecordBBTaskCompletedCommand.QMessage(this, input, false)
  }

  protected def recordBBTaskCompletedCode(input: RecordBBTaskCompletedCommand.Input): RecordBBTaskCompletedCommand.Output
  protected def recordBBTaskCompletedIfPrePassCode(input: RecordBBTaskCompletedCommand.Input): Option[RecordBBTaskCompletedCommand.Output]

  def recordBBTaskCancelledNow(flowId: Id, taskName: String): Try[RecordBBTaskCancelledCommand.Output] =
    recordBBTaskCancelledNow(RecordBBTaskCancelledCommand.Input(flowId, taskName))

  def recordBBTaskCancelledNow(input: RecordBBTaskCancelledCommand.Input): Try[RecordBBTaskCancelledCommand.Output] = Try { recordBBTaskCancelledCode(input) }
  def recordBBTaskCancelledIfPrePass(input: RecordBBTaskCancelledCommand.Input): Try[Option[RecordBBTaskCancelledCommand.Output]] = Try {
    recordBBTaskCancelledIfPrePassCode(input)
  }

  /**
   * Same routing and flag convention as the other recordBBTask commands: true when awaiting a
   * reply, false for fire-and-forget.
   */
  def recordBBTaskCancelledToQ(flowId: Id, taskName: String): concurrent.Future[RecordBBTaskCancelledCommand.Output] =
    sendToQ(RecordBBTaskCancelledCommand.Input(flowId, taskName))
  def sendToQ(input: RecordBBTaskCancelledCommand.Input): concurrent.Future[RecordBBTaskCancelledCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RecordBBTaskCancelledCommand.QMessage(this, input, true)).mapTo[RecordBBTaskCancelledCommand.Output]
  }
  def fnfToQ(input: RecordBBTaskCancelledCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RecordBBTaskCancelledCommand.QMessage(this, input, false)
  }

  protected def recordBBTaskCancelledCode(input: RecordBBTaskCancelledCommand.Input): RecordBBTaskCancelledCommand.Output
  protected def recordBBTaskCancelledIfPrePassCode(input: RecordBBTaskCancelledCommand.Input): Option[RecordBBTaskCancelledCommand.Output]

  /**
   * Ask timeout for every sendToQ in this trait: each Future fails after 30 seconds without a
   * reply. It is a strict private val, set when the trait initializes, and is picked up implicitly
   * by each ? call.
   */
  implicit private val timeout: Timeout = Timeout(30 seconds)
}

/**
 * Holder for the flow domain logic handed to command objects; a new instance resolves nothing
 * until flowDomain is first read.
 */
class DomainLogicRef() {
  /**
   * Lazy, so FlowDomainLogic is grabbed on first access, and later reads through this holder reuse
   * that same instance.
   */
  lazy val flowDomain = Smile.grab[com.quamevex.valeydomain.domainlogic.FlowDomainLogic]
}

/**
 * Concrete set in which every hook forwards to its command object, passing domainLogicRef as a
 * second argument list. The behavior of each command lives in those objects, not here.
 */
class FlowInternalCommandSetImpl() extends FlowInternalCommandSet {
  /**
   * Resolved once when the instance is constructed and shared by all twenty-six hooks.
   */
  val domainLogicRef = Smile.grab[DomainLogicRef]

  /**
   * Full path: the result of executeAllTheWay is returned as is, and recreateNow wraps it in Try.
   */
  protected def recreateCode(input: RecreateCommand.Input) = RecreateCommand.executeAllTheWay(input)(domainLogicRef)
  /**
   * Pre-pass path: the Option from executeIfPrePass is returned unchanged for recreateIfPrePass to
   * wrap.
   */
  protected def recreateIfPrePassCode(input: RecreateCommand.Input) = RecreateCommand.executeIfPrePass(input)(domainLogicRef)

  protected def resetAndDownCode(input: ResetAndDownCommand.Input) = ResetAndDownCommand.executeAllTheWay(input)(domainLogicRef)
  protected def resetAndDownIfPrePassCode(input: ResetAndDownCommand.Input) = ResetAndDownCommand.executeIfPrePass(input)(domainLogicRef)

  protected def fireConnectorCode(input: FireConnectorCommand.Input) = FireConnectorCommand.executeAllTheWay(input)(domainLogicRef)
  protected def fireConnectorIfPrePassCode(input: FireConnectorCommand.Input) = FireConnectorCommand.executeIfPrePass(input)(domainLogicRef)

  protected def fireBlackBoardCode(input: FireBlackBoardCommand.Input) = FireBlackBoardCommand.executeAllTheWay(input)(domainLogicRef)
  protected def fireBlackBoardIfPrePassCode(input: FireBlackBoardCommand.Input) = FireBlackBoardCommand.executeIfPrePass(input)(domainLogicRef)

  protected def enableOutboundConnectorCode(input: EnableOutboundConnectorCommand.Input) = EnableOutboundConnectorCommand.executeAllTheWay(input)(domainLogicRef)
  protected def enableOutboundConnectorIfPrePassCode(input: EnableOutboundConnectorCommand.Input) = EnableOutboundConnectorCommand.executeIfPrePass(input)(domainLogicRef)

  /**
   * The cancel-flow hooks forward the whole Input, including reason, whoDidIt and sourceId,
   * without inspecting any field.
   */
  protected def cancelFlowCode(input: CancelFlowCommand.Input) = CancelFlowCommand.executeAllTheWay(input)(domainLogicRef)
  protected def cancelFlowIfPrePassCode(input: CancelFlowCommand.Input) = CancelFlowCommand.executeIfPrePass(input)(domainLogicRef)

  protected def endFlowCode(input: EndFlowCommand.Input) = EndFlowCommand.executeAllTheWay(input)(domainLogicRef)
  protected def endFlowIfPrePassCode(input: EndFlowCommand.Input) = EndFlowCommand.executeIfPrePass(input)(domainLogicRef)

  protected def scheduleTimeoutCode(input: ScheduleTimeoutCommand.Input) = ScheduleTimeoutCommand.executeAllTheWay(input)(domainLogicRef)
  protected def scheduleTimeoutIfPrePassCode(input: ScheduleTimeoutCommand.Input) = ScheduleTimeoutCommand.executeIfPrePass(input)(domainLogicRef)

  protected def cancelTimeoutCode(input: CancelTimeoutCommand.Input) = CancelTimeoutCommand.executeAllTheWay(input)(domainLogicRef)
  protected def cancelTimeoutIfPrePassCode(input: CancelTimeoutCommand.Input) = CancelTimeoutCommand.executeIfPrePass(input)(domainLogicRef)

  protected def satisfyTimeoutCode(input: SatisfyTimeoutCommand.Input) = SatisfyTimeoutCommand.executeAllTheWay(input)(domainLogicRef)
  protected def satisfyTimeoutIfPrePassCode(input: SatisfyTimeoutCommand.Input) = SatisfyTimeoutCommand.executeIfPrePass(input)(domainLogicRef)

  protected def recordBBTaskCreatedCode(input: RecordBBTaskCreatedCommand.Input) = RecordBBTaskCreatedCommand.executeAllTheWay(input)(domainLogicRef)
  protected def recordBBTaskCreatedIfPrePassCode(input: RecordBBTaskCreatedCommand.Input) = RecordBBTaskCreatedCommand.executeIfPrePass(input)(domainLogicRef)

  protected def recordBBTaskCompletedCode(input: RecordBBTaskCompletedCommand.Input) = RecordBBTaskCompletedCommand.executeAllTheWay(input)(domainLogicRef)
  protected def recordBBTaskCompletedIfPrePassCode(input: RecordBBTaskCompletedCommand.Input) = RecordBBTaskCompletedCommand.executeIfPrePass(input)(domainLogicRef)

  protected def recordBBTaskCancelledCode(input: RecordBBTaskCancelledCommand.Input) = RecordBBTaskCancelledCommand.executeAllTheWay(input)(domainLogicRef)
  /**
   * Last hook pair; like the rest, it catches nothing, so exceptions surface through the trait's
   * Try wrappers.
   */
  protected def recordBBTaskCancelledIfPrePassCode(input: RecordBBTaskCancelledCommand.Input) = RecordBBTaskCancelledCommand.executeIfPrePass(input)(domainLogicRef)

}

/**
 * Declares each command as a function from its Pre type to its EventRaised type, one member per
 * command handled by FlowInternalCommandSet.
 */
trait FlowInternalCommandSetCommands {
  def recreate: RecreateCommand.Pre => RecreateCommand.EventRaised
  def resetAndDown: ResetAndDownCommand.Pre => ResetAndDownCommand.EventRaised
  def fireConnector: FireConnectorCommand.Pre => FireConnectorCommand.EventRaised
  def fireBlackBoard: FireBlackBoardCommand.Pre => FireBlackBoardCommand.EventRaised
  def enableOutboundConnector: EnableOutboundConnectorCommand.Pre => EnableOutboundConnectorCommand.EventRaised
  /**
   * EventRaised here is the imported CancelFlowCommand.EventRaised, so this signature matches the
   * pattern of the other members.
   */
  def cancelFlow: CancelFlowCommand.Pre => EventRaised
  def endFlow: EndFlowCommand.Pre => EndFlowCommand.EventRaised
  def scheduleTimeout: ScheduleTimeoutCommand.Pre => ScheduleTimeoutCommand.EventRaised
  def cancelTimeout: CancelTimeoutCommand.Pre => CancelTimeoutCommand.EventRaised
  def satisfyTimeout: SatisfyTimeoutCommand.Pre => SatisfyTimeoutCommand.EventRaised
  def recordBBTaskCreated: RecordBBTaskCreatedCommand.Pre => RecordBBTaskCreatedCommand.EventRaised
  def recordBBTaskCompleted: RecordBBTaskCompletedCommand.Pre => RecordBBTaskCompletedCommand.EventRaised
  def recordBBTaskCancelled: RecordBBTaskCancelledCommand.Pre => RecordBBTaskCancelledCommand.EventRaised
}
