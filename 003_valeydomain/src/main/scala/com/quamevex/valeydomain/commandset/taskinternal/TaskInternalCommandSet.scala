/*
 * Gives the internal task commands (create, save, allocate, cancel, retry, rescue, end and the
 * timeout ones) three ways to run: directly now, only if the pre-check passes, or through an actor
 * queue. Each command follows one pattern. A convenience overload builds the command's Input. The
 * `Now` and `IfPrePass` forms wrap an abstract `...Code` hook in `Try`. `sendToQ` asks a queue
 * actor for the Output, and `fnfToQ` sends without waiting. `TaskInternalCommandSetImpl` fills
 * every hook by calling the command companion's `executeAllTheWay` or `executeIfPrePass` with a
 * shared `DomainLogicRef`. Queued messages carry `this`, so the queue side gets the command set
 * together with the input.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.quamevex.valeydomain.domainlogic.{FlowDomainLogic, TaskDomainLogic}
import com.quamevex.valeydomain.queue.{BigBossCommandQueue, ValeyDomainCommandQueue}
import com.iteration3._
import smile.Id
import smile.DateTime

import scala.concurrent.Future
import scala.util.Try

/**
 * Holds the dispatch plumbing for all 21 commands and leaves only the execution hooks abstract. A
 * subclass decides what a command does, but it cannot change how that command is wrapped or
 * queued. To add a command, add its convenience overloads, an `Input`-typed `sendToQ` and `fnfToQ`
 * overload, and the two protected hooks. Scala picks the right `sendToQ` or `fnfToQ` by the static
 * type of the Input, so each Input type must stay distinct or the overloads become ambiguous.
 */
trait TaskInternalCommandSet {

  /**
   * Abstract here and supplied by the implementing class. It is the object handed to every
   * `executeAllTheWay` and `executeIfPrePass` call, so all commands run against the same flow and
   * task domain logic.
   */
  def domainLogicRef: DomainLogicRef

  /**
   * Private and lazy: the actor system is looked up only the first time an implicit execution
   * context is needed inside this trait. It is not visible to implementers, so subclasses must
   * bring their own context if they compose futures.
   */
  implicit private lazy val dispatcher: scala.concurrent.ExecutionContextExecutor = Smile.actorSystem.akkaActorSystem.dispatcher

  import akka.pattern.ask

  import scala.concurrent.duration._
  /**
   * Implicit ask timeout for every `sendToQ` below. If the queue actor does not reply within 30
   * seconds, the returned Future fails with Akka's `AskTimeoutException`. The message is still
   * delivered, so the command may still run after the caller has given up. Changing this value
   * changes the deadline for all commands at once.
   */
  implicit private val timeout: akka.util.Timeout = akka.util.Timeout(30 seconds)

  /**
   * Positional convenience form for a task whose parent and source are unknown. With
   * `parentTaskId` and `source` left out, both go into the Input as `None`. Argument order must
   * match `CreateTaskCommand.Input`, because the fields are passed through one-to-one.
   */
  def createTaskNow(fqFlowName: String,flowId: Id,taskId: Id,index: Int,taskName: String,taskType: String,priority: Int,inputData: String,parentTaskId: Option[Id] = None,source: Option[String] = None): Try[CreateTaskCommand.Output] = {
    createTaskNow(CreateTaskCommand.Input(fqFlowName,flowId,taskId,index,taskName,taskType,priority,inputData,parentTaskId,source))
  }
  /**
   * Runs the command synchronously on the caller's thread. Any non-fatal exception thrown by
   * `createTaskCode` becomes a `Failure` instead of escaping. Fatal errors such as
   * `OutOfMemoryError` are not caught by `Try` and still propagate.
   */
  def createTaskNow(input: CreateTaskCommand.Input): Try[CreateTaskCommand.Output] = {
    Try { createTaskCode(input) }
  }
  /**
   * Like `createTaskNow`, but the hook returns an `Option`. `Success(None)` means the hook chose
   * not to produce an Output, which is different from `Failure`, where the hook threw. Callers
   * need to handle all three outcomes.
   */
  def createTaskIfPrePass(input: CreateTaskCommand.Input): Try[Option[CreateTaskCommand.Output]] = {
    Try { createTaskIfPrePassCode(input) }
  }
  /**
   * Asynchronous counterpart of the positional `createTaskNow`. It builds the same Input, with the
   * same `None` defaults, and hands it to the `CreateTaskCommand` overload of `sendToQ`.
   */
  def createTaskToQ(fqFlowName: String,flowId: Id,taskId: Id,index: Int,taskName: String,taskType: String,priority: Int,inputData: String,parentTaskId: Option[Id] = None,source: Option[String] = None): Future[CreateTaskCommand.Output] = {
    sendToQ(CreateTaskCommand.Input(fqFlowName,flowId,taskId,index,taskName,taskType,priority,inputData,parentTaskId,source))
  }
  /**
   * Asks the domain command queue actor and waits, within the 30-second timeout, for a reply. The
   * `true` flag marks a request whose sender expects an answer, and `this` lets the receiver reach
   * the command set. If the reply is not a `CreateTaskCommand.Output`, `mapTo` fails the Future
   * with a `ClassCastException`.
   */
  def sendToQ(input: CreateTaskCommand.Input): Future[CreateTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CreateTaskCommand.QMessage(this, input, true)).mapTo[CreateTaskCommand.Output]
  }
  /**
   * Fire-and-forget form: a tell with the flag set to `false` and no reply awaited, so the caller
   * never learns whether the command succeeded. Called from outside an actor, the message goes out
   * with no sender.
   */
  def fnfToQ(input: CreateTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CreateTaskCommand.QMessage(this, input, false)
  }
  /**
   * Abstract hooks that do the real work for `createTask`. `Code` must return an Output or throw,
   * and `IfPrePassCode` may return `None`. The public wrappers above rely on exceptions to signal
   * failure.
   */
  protected def createTaskCode(input: CreateTaskCommand.Input): CreateTaskCommand.Output
  protected def createTaskIfPrePassCode(input: CreateTaskCommand.Input): Option[CreateTaskCommand.Output]

  /**
   * Child-task creation is keyed only by the parent `taskId`. This overload wraps it in
   * `CreateChildrenTaskCommand.Input` before running synchronously.
   */
  def createChildrenTaskNow(taskId: Id): Try[CreateChildrenTaskCommand.Output] = {
    createChildrenTaskNow(CreateChildrenTaskCommand.Input(taskId))
  }
  def createChildrenTaskNow(input: CreateChildrenTaskCommand.Input): Try[CreateChildrenTaskCommand.Output] = {
    Try { createChildrenTaskCode(input) }
  }
  def createChildrenTaskIfPrePass(input: CreateChildrenTaskCommand.Input): Try[Option[CreateChildrenTaskCommand.Output]] = {
    Try { createChildrenTaskIfPrePassCode(input) }
  }
  /**
   * Queued form of child-task creation. Because the argument is a
   * `CreateChildrenTaskCommand.Input`, overload resolution picks the matching `sendToQ` and not
   * the task-creation one.
   */
  def createChildrenTaskToQ(taskId: Id): Future[CreateChildrenTaskCommand.Output] = {
    sendToQ(CreateChildrenTaskCommand.Input(taskId))
  }
  /**
   * Same ask pattern as the other commands, aimed at the domain command queue. The reply must be a
   * `CreateChildrenTaskCommand.Output`, or the Future fails in `mapTo`.
   */
  def sendToQ(input: CreateChildrenTaskCommand.Input): Future[CreateChildrenTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CreateChildrenTaskCommand.QMessage(this, input, true)).mapTo[CreateChildrenTaskCommand.Output]
  }
  def fnfToQ(input: CreateChildrenTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CreateChildrenTaskCommand.QMessage(this, input, false)
  }
  protected def createChildrenTaskCode(input: CreateChildrenTaskCommand.Input): CreateChildrenTaskCommand.Output
  protected def createChildrenTaskIfPrePassCode(input: CreateChildrenTaskCommand.Input): Option[CreateChildrenTaskCommand.Output]

  /**
   * Builds a `CreateChildFlowCommand.Input` from the task id alone and runs it now, returning the
   * hook's result or its exception inside the `Try`.
   */
  def createChildFlowNow(taskId: Id): Try[CreateChildFlowCommand.Output] = {
    createChildFlowNow(CreateChildFlowCommand.Input(taskId))
  }
  def createChildFlowNow(input: CreateChildFlowCommand.Input): Try[CreateChildFlowCommand.Output] = {
    Try { createChildFlowCode(input) }
  }
  def createChildFlowIfPrePass(input: CreateChildFlowCommand.Input): Try[Option[CreateChildFlowCommand.Output]] = {
    Try { createChildFlowIfPrePassCode(input) }
  }
  /**
   * Queued form of child-flow creation. The Future completes with the queue's reply or fails after
   * the 30-second ask timeout.
   */
  def createChildFlowToQ(taskId: Id): Future[CreateChildFlowCommand.Output] = {
    sendToQ(CreateChildFlowCommand.Input(taskId))
  }
  def sendToQ(input: CreateChildFlowCommand.Input): Future[CreateChildFlowCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CreateChildFlowCommand.QMessage(this, input, true)).mapTo[CreateChildFlowCommand.Output]
  }
  def fnfToQ(input: CreateChildFlowCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CreateChildFlowCommand.QMessage(this, input, false)
  }
  protected def createChildFlowCode(input: CreateChildFlowCommand.Input): CreateChildFlowCommand.Output
  protected def createChildFlowIfPrePassCode(input: CreateChildFlowCommand.Input): Option[CreateChildFlowCommand.Output]

  /**
   * Synchronous save for the task id given. As with every `Now` overload, nothing is queued, and
   * the work runs on the calling thread inside `Try`.
   */
  def saveMiTaskNow(taskId: Id): Try[SaveMiTaskCommand.Output] = {
    saveMiTaskNow(SaveMiTaskCommand.Input(taskId))
  }
  def saveMiTaskNow(input: SaveMiTaskCommand.Input): Try[SaveMiTaskCommand.Output] = {
    Try { saveMiTaskCode(input) }
  }
  def saveMiTaskIfPrePass(input: SaveMiTaskCommand.Input): Try[Option[SaveMiTaskCommand.Output]] = {
    Try { saveMiTaskIfPrePassCode(input) }
  }
  /**
   * Queued save. It goes through the same domain command queue as the create commands, so whatever
   * the queue actor's ordering is, it covers saves and creates alike.
   */
  def saveMiTaskToQ(taskId: Id): Future[SaveMiTaskCommand.Output] = {
    sendToQ(SaveMiTaskCommand.Input(taskId))
  }
  def sendToQ(input: SaveMiTaskCommand.Input): Future[SaveMiTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? SaveMiTaskCommand.QMessage(this, input, true)).mapTo[SaveMiTaskCommand.Output]
  }
  def fnfToQ(input: SaveMiTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! SaveMiTaskCommand.QMessage(this, input, false)
  }
  protected def saveMiTaskCode(input: SaveMiTaskCommand.Input): SaveMiTaskCommand.Output
  protected def saveMiTaskIfPrePassCode(input: SaveMiTaskCommand.Input): Option[SaveMiTaskCommand.Output]

  /**
   * Flow-task save keyed by task id. It has the same three execution paths as the other commands
   * and differs only in its Input and Output types.
   */
  def saveFlowTaskNow(taskId: Id): Try[SaveFlowTaskCommand.Output] = {
    saveFlowTaskNow(SaveFlowTaskCommand.Input(taskId))
  }
  def saveFlowTaskNow(input: SaveFlowTaskCommand.Input): Try[SaveFlowTaskCommand.Output] = {
    Try { saveFlowTaskCode(input) }
  }
  def saveFlowTaskIfPrePass(input: SaveFlowTaskCommand.Input): Try[Option[SaveFlowTaskCommand.Output]] = {
    Try { saveFlowTaskIfPrePassCode(input) }
  }
  def saveFlowTaskToQ(taskId: Id): Future[SaveFlowTaskCommand.Output] = {
    sendToQ(SaveFlowTaskCommand.Input(taskId))
  }
  def sendToQ(input: SaveFlowTaskCommand.Input): Future[SaveFlowTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? SaveFlowTaskCommand.QMessage(this, input, true)).mapTo[SaveFlowTaskCommand.Output]
  }
  def fnfToQ(input: SaveFlowTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! SaveFlowTaskCommand.QMessage(this, input, false)
  }
  protected def saveFlowTaskCode(input: SaveFlowTaskCommand.Input): SaveFlowTaskCommand.Output
  protected def saveFlowTaskIfPrePassCode(input: SaveFlowTaskCommand.Input): Option[SaveFlowTaskCommand.Output]

  /**
   * Convenience overload that wraps the task id in `CopyInputDocumentOutputFlowTaskCommand.Input`
   * and delegates to the synchronous input form.
   */
  def copyInputDocumentOutputFlowTaskNow(taskId: Id): Try[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    copyInputDocumentOutputFlowTaskNow(CopyInputDocumentOutputFlowTaskCommand.Input(taskId))
  }
  def copyInputDocumentOutputFlowTaskNow(input: CopyInputDocumentOutputFlowTaskCommand.Input): Try[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    Try { copyInputDocumentOutputFlowTaskCode(input) }
  }
  def copyInputDocumentOutputFlowTaskIfPrePass(input: CopyInputDocumentOutputFlowTaskCommand.Input): Try[Option[CopyInputDocumentOutputFlowTaskCommand.Output]] = {
    Try { copyInputDocumentOutputFlowTaskIfPrePassCode(input) }
  }
  def copyInputDocumentOutputFlowTaskToQ(taskId: Id): Future[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    sendToQ(CopyInputDocumentOutputFlowTaskCommand.Input(taskId))
  }
  /**
   * Asks the domain command queue with the copy command message and the `true` flag. The result
   * type is narrowed by `mapTo` to the command's Output.
   */
  def sendToQ(input: CopyInputDocumentOutputFlowTaskCommand.Input): Future[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CopyInputDocumentOutputFlowTaskCommand.QMessage(this, input, true)).mapTo[CopyInputDocumentOutputFlowTaskCommand.Output]
  }
  def fnfToQ(input: CopyInputDocumentOutputFlowTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CopyInputDocumentOutputFlowTaskCommand.QMessage(this, input, false)
  }
  protected def copyInputDocumentOutputFlowTaskCode(input: CopyInputDocumentOutputFlowTaskCommand.Input): CopyInputDocumentOutputFlowTaskCommand.Output
  protected def copyInputDocumentOutputFlowTaskIfPrePassCode(input: CopyInputDocumentOutputFlowTaskCommand.Input): Option[CopyInputDocumentOutputFlowTaskCommand.Output]

  /**
   * Allocation is keyed by task id only. A thrown exception from `allocateTaskCode` surfaces as
   * `Failure`, not as a thrown error.
   */
  def allocateTaskNow(taskId: Id): Try[AllocateTaskCommand.Output] = {
    allocateTaskNow(AllocateTaskCommand.Input(taskId))
  }
  def allocateTaskNow(input: AllocateTaskCommand.Input): Try[AllocateTaskCommand.Output] = {
    Try { allocateTaskCode(input) }
  }
  def allocateTaskIfPrePass(input: AllocateTaskCommand.Input): Try[Option[AllocateTaskCommand.Output]] = {
    Try { allocateTaskIfPrePassCode(input) }
  }
  /**
   * Queued allocation. Use `fnfToQ` with an `AllocateTaskCommand.Input` when the caller has no use
   * for the Output.
   */
  def allocateTaskToQ(taskId: Id): Future[AllocateTaskCommand.Output] = {
    sendToQ(AllocateTaskCommand.Input(taskId))
  }
  def sendToQ(input: AllocateTaskCommand.Input): Future[AllocateTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? AllocateTaskCommand.QMessage(this, input, true)).mapTo[AllocateTaskCommand.Output]
  }
  def fnfToQ(input: AllocateTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! AllocateTaskCommand.QMessage(this, input, false)
  }
  protected def allocateTaskCode(input: AllocateTaskCommand.Input): AllocateTaskCommand.Output
  protected def allocateTaskIfPrePassCode(input: AllocateTaskCommand.Input): Option[AllocateTaskCommand.Output]

  /**
   * `check` has no default and must always be given; `counter` defaults to `None`. For example,
   * `doDeferredTaskNow(id, true)` builds `Input(id, true, None)`.
   */
  def doDeferredTaskNow(taskId: Id,check: Boolean,counter: Option[Int] = None): Try[DoDeferredTaskCommand.Output] = {
    doDeferredTaskNow(DoDeferredTaskCommand.Input(taskId,check,counter))
  }
  def doDeferredTaskNow(input: DoDeferredTaskCommand.Input): Try[DoDeferredTaskCommand.Output] = {
    Try { doDeferredTaskCode(input) }
  }
  def doDeferredTaskIfPrePass(input: DoDeferredTaskCommand.Input): Try[Option[DoDeferredTaskCommand.Output]] = {
    Try { doDeferredTaskIfPrePassCode(input) }
  }
  /**
   * Queued form with the same parameters and the same `counter = None` default as
   * `doDeferredTaskNow`, so both paths build identical Inputs from identical arguments.
   */
  def doDeferredTaskToQ(taskId: Id,check: Boolean,counter: Option[Int] = None): Future[DoDeferredTaskCommand.Output] = {
    sendToQ(DoDeferredTaskCommand.Input(taskId,check,counter))
  }
  def sendToQ(input: DoDeferredTaskCommand.Input): Future[DoDeferredTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? DoDeferredTaskCommand.QMessage(this, input, true)).mapTo[DoDeferredTaskCommand.Output]
  }
  def fnfToQ(input: DoDeferredTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! DoDeferredTaskCommand.QMessage(this, input, false)
  }
  protected def doDeferredTaskCode(input: DoDeferredTaskCommand.Input): DoDeferredTaskCommand.Output
  protected def doDeferredTaskIfPrePassCode(input: DoDeferredTaskCommand.Input): Option[DoDeferredTaskCommand.Output]

  /**
   * Takes both the flow id and the task id, in that order. Swapping them still compiles, because
   * both are `Id`, so callers must keep the order by hand.
   */
  def updateDocumentNow(flowId: Id,taskId: Id): Try[UpdateDocumentCommand.Output] = {
    updateDocumentNow(UpdateDocumentCommand.Input(flowId,taskId))
  }
  def updateDocumentNow(input: UpdateDocumentCommand.Input): Try[UpdateDocumentCommand.Output] = {
    Try { updateDocumentCode(input) }
  }
  def updateDocumentIfPrePass(input: UpdateDocumentCommand.Input): Try[Option[UpdateDocumentCommand.Output]] = {
    Try { updateDocumentIfPrePassCode(input) }
  }
  /**
   * Queued document update. Argument order is flow id then task id, matching
   * `UpdateDocumentCommand.Input`.
   */
  def updateDocumentToQ(flowId: Id,taskId: Id): Future[UpdateDocumentCommand.Output] = {
    sendToQ(UpdateDocumentCommand.Input(flowId,taskId))
  }
  def sendToQ(input: UpdateDocumentCommand.Input): Future[UpdateDocumentCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? UpdateDocumentCommand.QMessage(this, input, true)).mapTo[UpdateDocumentCommand.Output]
  }
  def fnfToQ(input: UpdateDocumentCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! UpdateDocumentCommand.QMessage(this, input, false)
  }
  protected def updateDocumentCode(input: UpdateDocumentCommand.Input): UpdateDocumentCommand.Output
  protected def updateDocumentIfPrePassCode(input: UpdateDocumentCommand.Input): Option[UpdateDocumentCommand.Output]

  /**
   * `reason` and `whoDidIt` have defaults, but `sourceId` after them does not. A call that skips
   * the defaults must name it, for example `cancelLeafTaskNow(id, sourceId = src)`.
   * `cancelLeafTaskNow(id, src)` would put `src` into `reason` and fail to compile, since `reason`
   * expects `Option[String]`.
   */
  def cancelLeafTaskNow(taskId: Id,reason: Option[String] = None,whoDidIt: Option[String] = None,sourceId: Id): Try[CancelLeafTaskCommand.Output] = {
    cancelLeafTaskNow(CancelLeafTaskCommand.Input(taskId,reason,whoDidIt,sourceId))
  }
  def cancelLeafTaskNow(input: CancelLeafTaskCommand.Input): Try[CancelLeafTaskCommand.Output] = {
    Try { cancelLeafTaskCode(input) }
  }
  def cancelLeafTaskIfPrePass(input: CancelLeafTaskCommand.Input): Try[Option[CancelLeafTaskCommand.Output]] = {
    Try { cancelLeafTaskIfPrePassCode(input) }
  }
  /**
   * Queued cancel, with the same parameter layout as `cancelLeafTaskNow`. The required `sourceId`
   * after the defaulted options must be passed by name when they are omitted.
   */
  def cancelLeafTaskToQ(taskId: Id,reason: Option[String] = None,whoDidIt: Option[String] = None,sourceId: Id): Future[CancelLeafTaskCommand.Output] = {
    sendToQ(CancelLeafTaskCommand.Input(taskId,reason,whoDidIt,sourceId))
  }
  def sendToQ(input: CancelLeafTaskCommand.Input): Future[CancelLeafTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CancelLeafTaskCommand.QMessage(this, input, true)).mapTo[CancelLeafTaskCommand.Output]
  }
  def fnfToQ(input: CancelLeafTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CancelLeafTaskCommand.QMessage(this, input, false)
  }
  protected def cancelLeafTaskCode(input: CancelLeafTaskCommand.Input): CancelLeafTaskCommand.Output
  protected def cancelLeafTaskIfPrePassCode(input: CancelLeafTaskCommand.Input): Option[CancelLeafTaskCommand.Output]

  /**
   * Retry of the task itself, keyed by task id and run synchronously inside `Try`.
   */
  def retrySelfTaskNow(taskId: Id): Try[RetrySelfTaskCommand.Output] = {
    retrySelfTaskNow(RetrySelfTaskCommand.Input(taskId))
  }
  def retrySelfTaskNow(input: RetrySelfTaskCommand.Input): Try[RetrySelfTaskCommand.Output] = {
    Try { retrySelfTaskCode(input) }
  }
  def retrySelfTaskIfPrePass(input: RetrySelfTaskCommand.Input): Try[Option[RetrySelfTaskCommand.Output]] = {
    Try { retrySelfTaskIfPrePassCode(input) }
  }
  def retrySelfTaskToQ(taskId: Id): Future[RetrySelfTaskCommand.Output] = {
    sendToQ(RetrySelfTaskCommand.Input(taskId))
  }
  def sendToQ(input: RetrySelfTaskCommand.Input): Future[RetrySelfTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RetrySelfTaskCommand.QMessage(this, input, true)).mapTo[RetrySelfTaskCommand.Output]
  }
  def fnfToQ(input: RetrySelfTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RetrySelfTaskCommand.QMessage(this, input, false)
  }
  protected def retrySelfTaskCode(input: RetrySelfTaskCommand.Input): RetrySelfTaskCommand.Output
  protected def retrySelfTaskIfPrePassCode(input: RetrySelfTaskCommand.Input): Option[RetrySelfTaskCommand.Output]

  /**
   * Processor-task retry, run now. Its Input and Output types differ from `retrySelfTask`, so
   * overloads of `sendToQ` and `fnfToQ` never confuse the two.
   */
  def retryProcessorTaskNow(taskId: Id): Try[RetryProcessorTaskCommand.Output] = {
    retryProcessorTaskNow(RetryProcessorTaskCommand.Input(taskId))
  }
  def retryProcessorTaskNow(input: RetryProcessorTaskCommand.Input): Try[RetryProcessorTaskCommand.Output] = {
    Try { retryProcessorTaskCode(input) }
  }
  def retryProcessorTaskIfPrePass(input: RetryProcessorTaskCommand.Input): Try[Option[RetryProcessorTaskCommand.Output]] = {
    Try { retryProcessorTaskIfPrePassCode(input) }
  }
  def retryProcessorTaskToQ(taskId: Id): Future[RetryProcessorTaskCommand.Output] = {
    sendToQ(RetryProcessorTaskCommand.Input(taskId))
  }
  def sendToQ(input: RetryProcessorTaskCommand.Input): Future[RetryProcessorTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RetryProcessorTaskCommand.QMessage(this, input, true)).mapTo[RetryProcessorTaskCommand.Output]
  }
  def fnfToQ(input: RetryProcessorTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RetryProcessorTaskCommand.QMessage(this, input, false)
  }
  protected def retryProcessorTaskCode(input: RetryProcessorTaskCommand.Input): RetryProcessorTaskCommand.Output
  protected def retryProcessorTaskIfPrePassCode(input: RetryProcessorTaskCommand.Input): Option[RetryProcessorTaskCommand.Output]

  /**
   * `down` is required and comes before the defaulted `reason` and `whoDidIt`. `sourceId` is
   * required again at the end, so a call like `cancelMiTaskNow(id, true, sourceId = src)` leaves
   * both options as `None`.
   */
  def cancelMiTaskNow(taskId: Id,down: Boolean,reason: Option[String] = None,whoDidIt: Option[String] = None,sourceId: Id): Try[CancelMiTaskCommand.Output] = {
    cancelMiTaskNow(CancelMiTaskCommand.Input(taskId,down,reason,whoDidIt,sourceId))
  }
  def cancelMiTaskNow(input: CancelMiTaskCommand.Input): Try[CancelMiTaskCommand.Output] = {
    Try { cancelMiTaskCode(input) }
  }
  def cancelMiTaskIfPrePass(input: CancelMiTaskCommand.Input): Try[Option[CancelMiTaskCommand.Output]] = {
    Try { cancelMiTaskIfPrePassCode(input) }
  }
  /**
   * Queued form of multi-instance cancel, with the same positional rules: `sourceId` must be named
   * whenever `reason` or `whoDidIt` is omitted.
   */
  def cancelMiTaskToQ(taskId: Id,down: Boolean,reason: Option[String] = None,whoDidIt: Option[String] = None,sourceId: Id): Future[CancelMiTaskCommand.Output] = {
    sendToQ(CancelMiTaskCommand.Input(taskId,down,reason,whoDidIt,sourceId))
  }
  def sendToQ(input: CancelMiTaskCommand.Input): Future[CancelMiTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CancelMiTaskCommand.QMessage(this, input, true)).mapTo[CancelMiTaskCommand.Output]
  }
  def fnfToQ(input: CancelMiTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CancelMiTaskCommand.QMessage(this, input, false)
  }
  protected def cancelMiTaskCode(input: CancelMiTaskCommand.Input): CancelMiTaskCommand.Output
  protected def cancelMiTaskIfPrePassCode(input: CancelMiTaskCommand.Input): Option[CancelMiTaskCommand.Output]

  /**
   * Flow-task cancel. Its parameter list matches `cancelMiTaskNow`, including the required `down`
   * flag and the trailing `sourceId` that must be named when the options are skipped.
   */
  def cancelFlowTaskNow(taskId: Id,down: Boolean,reason: Option[String] = None,whoDidIt: Option[String] = None,sourceId: Id): Try[CancelFlowTaskCommand.Output] = {
    cancelFlowTaskNow(CancelFlowTaskCommand.Input(taskId,down,reason,whoDidIt,sourceId))
  }
  def cancelFlowTaskNow(input: CancelFlowTaskCommand.Input): Try[CancelFlowTaskCommand.Output] = {
    Try { cancelFlowTaskCode(input) }
  }
  def cancelFlowTaskIfPrePass(input: CancelFlowTaskCommand.Input): Try[Option[CancelFlowTaskCommand.Output]] = {
    Try { cancelFlowTaskIfPrePassCode(input) }
  }
  def cancelFlowTaskToQ(taskId: Id,down: Boolean,reason: Option[String] = None,whoDidIt: Option[String] = None,sourceId: Id): Future[CancelFlowTaskCommand.Output] = {
    sendToQ(CancelFlowTaskCommand.Input(taskId,down,reason,whoDidIt,sourceId))
  }
  def sendToQ(input: CancelFlowTaskCommand.Input): Future[CancelFlowTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CancelFlowTaskCommand.QMessage(this, input, true)).mapTo[CancelFlowTaskCommand.Output]
  }
  def fnfToQ(input: CancelFlowTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CancelFlowTaskCommand.QMessage(this, input, false)
  }
  protected def cancelFlowTaskCode(input: CancelFlowTaskCommand.Input): CancelFlowTaskCommand.Output
  protected def cancelFlowTaskIfPrePassCode(input: CancelFlowTaskCommand.Input): Option[CancelFlowTaskCommand.Output]

  /**
   * Reset keyed by the task id and the id of the flow it came from. Both are `Id`, so the compiler
   * cannot catch them being swapped.
   */
  def resetAndDownNow(taskId: Id,sourceFlowId: Id): Try[ResetAndDownCommand.Output] = {
    resetAndDownNow(ResetAndDownCommand.Input(taskId,sourceFlowId))
  }
  def resetAndDownNow(input: ResetAndDownCommand.Input): Try[ResetAndDownCommand.Output] = {
    Try { resetAndDownCode(input) }
  }
  def resetAndDownIfPrePass(input: ResetAndDownCommand.Input): Try[Option[ResetAndDownCommand.Output]] = {
    Try { resetAndDownIfPrePassCode(input) }
  }
  /**
   * Queued reset. Unlike every other command in this trait, it is routed by `sendToQ` to the
   * big-boss queue, not the domain command queue.
   */
  def resetAndDownToQ(taskId: Id,sourceFlowId: Id): Future[ResetAndDownCommand.Output] = {
    sendToQ(ResetAndDownCommand.Input(taskId,sourceFlowId))
  }
  /**
   * The single command sent to `BigBossCommandQueue`. Messages for it are therefore not mixed into
   * the domain command queue's mailbox with the other commands' messages. The 30-second ask
   * timeout and the `mapTo` narrowing still apply.
   */
  def sendToQ(input: ResetAndDownCommand.Input): Future[ResetAndDownCommand.Output] = {
    (Smile.grab[BigBossCommandQueue].actorRef ? ResetAndDownCommand.QMessage(this, input, true)).mapTo[ResetAndDownCommand.Output]
  }
  /**
   * Fire-and-forget also targets `BigBossCommandQueue`, so both queued paths of this command stay
   * on the same actor.
   */
  def fnfToQ(input: ResetAndDownCommand.Input): Unit = {
    Smile.grab[BigBossCommandQueue].actorRef ! ResetAndDownCommand.QMessage(this, input, false)
  }
  protected def resetAndDownCode(input: ResetAndDownCommand.Input): ResetAndDownCommand.Output
  protected def resetAndDownIfPrePassCode(input: ResetAndDownCommand.Input): Option[ResetAndDownCommand.Output]

  /**
   * The output is passed as a raw JSON string. Nothing here parses or validates it, so malformed
   * JSON only surfaces, if at all, inside the hook.
   */
  def rescueProcessorTaskNow(taskId: Id,outputJson: String): Try[RescueProcessorTaskCommand.Output] = {
    rescueProcessorTaskNow(RescueProcessorTaskCommand.Input(taskId,outputJson))
  }
  def rescueProcessorTaskNow(input: RescueProcessorTaskCommand.Input): Try[RescueProcessorTaskCommand.Output] = {
    Try { rescueProcessorTaskCode(input) }
  }
  def rescueProcessorTaskIfPrePass(input: RescueProcessorTaskCommand.Input): Try[Option[RescueProcessorTaskCommand.Output]] = {
    Try { rescueProcessorTaskIfPrePassCode(input) }
  }
  /**
   * Queued rescue. The JSON string travels inside the Input of the queue message unchanged.
   */
  def rescueProcessorTaskToQ(taskId: Id,outputJson: String): Future[RescueProcessorTaskCommand.Output] = {
    sendToQ(RescueProcessorTaskCommand.Input(taskId,outputJson))
  }
  def sendToQ(input: RescueProcessorTaskCommand.Input): Future[RescueProcessorTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RescueProcessorTaskCommand.QMessage(this, input, true)).mapTo[RescueProcessorTaskCommand.Output]
  }
  def fnfToQ(input: RescueProcessorTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RescueProcessorTaskCommand.QMessage(this, input, false)
  }
  protected def rescueProcessorTaskCode(input: RescueProcessorTaskCommand.Input): RescueProcessorTaskCommand.Output
  protected def rescueProcessorTaskIfPrePassCode(input: RescueProcessorTaskCommand.Input): Option[RescueProcessorTaskCommand.Output]

  /**
   * Same shape as the processor rescue: a task id plus a raw `outputJson` string, run
   * synchronously.
   */
  def rescueSelfMiFlowTaskNow(taskId: Id,outputJson: String): Try[RescueSelfMiFlowTaskCommand.Output] = {
    rescueSelfMiFlowTaskNow(RescueSelfMiFlowTaskCommand.Input(taskId,outputJson))
  }
  def rescueSelfMiFlowTaskNow(input: RescueSelfMiFlowTaskCommand.Input): Try[RescueSelfMiFlowTaskCommand.Output] = {
    Try { rescueSelfMiFlowTaskCode(input) }
  }
  def rescueSelfMiFlowTaskIfPrePass(input: RescueSelfMiFlowTaskCommand.Input): Try[Option[RescueSelfMiFlowTaskCommand.Output]] = {
    Try { rescueSelfMiFlowTaskIfPrePassCode(input) }
  }
  def rescueSelfMiFlowTaskToQ(taskId: Id,outputJson: String): Future[RescueSelfMiFlowTaskCommand.Output] = {
    sendToQ(RescueSelfMiFlowTaskCommand.Input(taskId,outputJson))
  }
  def sendToQ(input: RescueSelfMiFlowTaskCommand.Input): Future[RescueSelfMiFlowTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? RescueSelfMiFlowTaskCommand.QMessage(this, input, true)).mapTo[RescueSelfMiFlowTaskCommand.Output]
  }
  def fnfToQ(input: RescueSelfMiFlowTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! RescueSelfMiFlowTaskCommand.QMessage(this, input, false)
  }
  protected def rescueSelfMiFlowTaskCode(input: RescueSelfMiFlowTaskCommand.Input): RescueSelfMiFlowTaskCommand.Output
  protected def rescueSelfMiFlowTaskIfPrePassCode(input: RescueSelfMiFlowTaskCommand.Input): Option[RescueSelfMiFlowTaskCommand.Output]

  /**
   * Ends the task with the given id now. As with the other `Now` methods, the caller gets `Try`
   * and not an exception.
   */
  def endTaskNow(taskId: Id): Try[EndTaskCommand.Output] = {
    endTaskNow(EndTaskCommand.Input(taskId))
  }
  def endTaskNow(input: EndTaskCommand.Input): Try[EndTaskCommand.Output] = {
    Try { endTaskCode(input) }
  }
  def endTaskIfPrePass(input: EndTaskCommand.Input): Try[Option[EndTaskCommand.Output]] = {
    Try { endTaskIfPrePassCode(input) }
  }
  /**
   * Queued end of a task. It travels on the domain command queue with every other command except
   * the reset.
   */
  def endTaskToQ(taskId: Id): Future[EndTaskCommand.Output] = {
    sendToQ(EndTaskCommand.Input(taskId))
  }
  def sendToQ(input: EndTaskCommand.Input): Future[EndTaskCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? EndTaskCommand.QMessage(this, input, true)).mapTo[EndTaskCommand.Output]
  }
  def fnfToQ(input: EndTaskCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! EndTaskCommand.QMessage(this, input, false)
  }
  protected def endTaskCode(input: EndTaskCommand.Input): EndTaskCommand.Output
  protected def endTaskIfPrePassCode(input: EndTaskCommand.Input): Option[EndTaskCommand.Output]

  /**
   * Takes the task id, a state name as a plain `String`, and the `DateTime` to fire at. Nothing in
   * this method checks that `at` is in the future or that `state` names a real state.
   */
  def scheduleTimeoutNow(taskId: Id,state: String,at: DateTime): Try[ScheduleTimeoutCommand.Output] = {
    scheduleTimeoutNow(ScheduleTimeoutCommand.Input(taskId,state,at))
  }
  def scheduleTimeoutNow(input: ScheduleTimeoutCommand.Input): Try[ScheduleTimeoutCommand.Output] = {
    Try { scheduleTimeoutCode(input) }
  }
  def scheduleTimeoutIfPrePass(input: ScheduleTimeoutCommand.Input): Try[Option[ScheduleTimeoutCommand.Output]] = {
    Try { scheduleTimeoutIfPrePassCode(input) }
  }
  /**
   * Queued timeout scheduling with the same three fields. The Future reports only the command's
   * Output, not when the timeout later fires.
   */
  def scheduleTimeoutToQ(taskId: Id,state: String,at: DateTime): Future[ScheduleTimeoutCommand.Output] = {
    sendToQ(ScheduleTimeoutCommand.Input(taskId,state,at))
  }
  def sendToQ(input: ScheduleTimeoutCommand.Input): Future[ScheduleTimeoutCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? ScheduleTimeoutCommand.QMessage(this, input, true)).mapTo[ScheduleTimeoutCommand.Output]
  }
  def fnfToQ(input: ScheduleTimeoutCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! ScheduleTimeoutCommand.QMessage(this, input, false)
  }
  protected def scheduleTimeoutCode(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommand.Output
  protected def scheduleTimeoutIfPrePassCode(input: ScheduleTimeoutCommand.Input): Option[ScheduleTimeoutCommand.Output]

  /**
   * Cancels by task id and state string. The pair identifies which timeout is meant, and no
   * `DateTime` is needed.
   */
  def cancelTimeoutNow(taskId: Id,state: String): Try[CancelTimeoutCommand.Output] = {
    cancelTimeoutNow(CancelTimeoutCommand.Input(taskId,state))
  }
  def cancelTimeoutNow(input: CancelTimeoutCommand.Input): Try[CancelTimeoutCommand.Output] = {
    Try { cancelTimeoutCode(input) }
  }
  def cancelTimeoutIfPrePass(input: CancelTimeoutCommand.Input): Try[Option[CancelTimeoutCommand.Output]] = {
    Try { cancelTimeoutIfPrePassCode(input) }
  }
  def cancelTimeoutToQ(taskId: Id,state: String): Future[CancelTimeoutCommand.Output] = {
    sendToQ(CancelTimeoutCommand.Input(taskId,state))
  }
  def sendToQ(input: CancelTimeoutCommand.Input): Future[CancelTimeoutCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? CancelTimeoutCommand.QMessage(this, input, true)).mapTo[CancelTimeoutCommand.Output]
  }
  def fnfToQ(input: CancelTimeoutCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! CancelTimeoutCommand.QMessage(this, input, false)
  }
  protected def cancelTimeoutCode(input: CancelTimeoutCommand.Input): CancelTimeoutCommand.Output
  protected def cancelTimeoutIfPrePassCode(input: CancelTimeoutCommand.Input): Option[CancelTimeoutCommand.Output]

  /**
   * Satisfying a timeout uses the same task id and state key as cancelling one, but runs its own
   * hook and has its own Output type.
   */
  def satisfyTimeoutNow(taskId: Id,state: String): Try[SatisfyTimeoutCommand.Output] = {
    satisfyTimeoutNow(SatisfyTimeoutCommand.Input(taskId,state))
  }
  def satisfyTimeoutNow(input: SatisfyTimeoutCommand.Input): Try[SatisfyTimeoutCommand.Output] = {
    Try { satisfyTimeoutCode(input) }
  }
  def satisfyTimeoutIfPrePass(input: SatisfyTimeoutCommand.Input): Try[Option[SatisfyTimeoutCommand.Output]] = {
    Try { satisfyTimeoutIfPrePassCode(input) }
  }
  /**
   * Queued form. It goes to the domain command queue with the `true` ask flag, like every command
   * except the reset.
   */
  def satisfyTimeoutToQ(taskId: Id,state: String): Future[SatisfyTimeoutCommand.Output] = {
    sendToQ(SatisfyTimeoutCommand.Input(taskId,state))
  }
  def sendToQ(input: SatisfyTimeoutCommand.Input): Future[SatisfyTimeoutCommand.Output] = {
    (Smile.grab[ValeyDomainCommandQueue].actorRef ? SatisfyTimeoutCommand.QMessage(this, input, true)).mapTo[SatisfyTimeoutCommand.Output]
  }
  def fnfToQ(input: SatisfyTimeoutCommand.Input): Unit = {
    Smile.grab[ValeyDomainCommandQueue].actorRef ! SatisfyTimeoutCommand.QMessage(this, input, false)
  }
  protected def satisfyTimeoutCode(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommand.Output
  protected def satisfyTimeoutIfPrePassCode(input: SatisfyTimeoutCommand.Input): Option[SatisfyTimeoutCommand.Output]

}

/**
 * Lazy holder for the two domain logic services. Building it does not require `FlowDomainLogic` or
 * `TaskDomainLogic` to be obtainable yet. Each is fetched from `Smile` on first access and then
 * kept for the life of this instance.
 */
class DomainLogicRef() {
  /**
   * Resolved on first use. A failure in `Smile.grab` surfaces at that first access, and not when
   * the ref is constructed.
   */
  lazy val flowDomain = Smile.grab[FlowDomainLogic]
  /**
   * Resolved on first use, independently of `flowDomain`, so a command that touches only one
   * service never looks up the other.
   */
  lazy val taskDomain = Smile.grab[TaskDomainLogic]

}

/**
 * Concrete command set: every protected hook forwards to the command companion object with the
 * shared `DomainLogicRef`. This class adds no wrapping, so failure handling and queueing come
 * entirely from the trait.
 */
class TaskInternalCommandSetImpl extends TaskInternalCommandSet {
  /**
   * A strict `val`, so `DomainLogicRef` must be obtainable from `Smile` when this class is
   * constructed. The services inside it still load lazily, as `DomainLogicRef` defers them.
   */
  val domainLogicRef = Smile.grab[DomainLogicRef]

  /**
   * `executeAllTheWay` must yield an Output or throw. Whatever it throws is caught by
   * `createTaskNow`'s `Try`, or, when the call comes through the queue, handled on the queue side.
   */
  protected override def createTaskCode(input: CreateTaskCommand.Input): CreateTaskCommand.Output = {
    CreateTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  /**
   * Pre-pass variant: `None` from `executeIfPrePass` passes straight through to
   * `createTaskIfPrePass` as `Success(None)`.
   */
  protected override def createTaskIfPrePassCode(input: CreateTaskCommand.Input): Option[CreateTaskCommand.Output] = {
    CreateTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def createChildrenTaskCode(input: CreateChildrenTaskCommand.Input): CreateChildrenTaskCommand.Output = {
    CreateChildrenTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def createChildrenTaskIfPrePassCode(input: CreateChildrenTaskCommand.Input): Option[CreateChildrenTaskCommand.Output] = {
    CreateChildrenTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def createChildFlowCode(input: CreateChildFlowCommand.Input): CreateChildFlowCommand.Output = {
    CreateChildFlowCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def createChildFlowIfPrePassCode(input: CreateChildFlowCommand.Input): Option[CreateChildFlowCommand.Output] = {
    CreateChildFlowCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def saveMiTaskCode(input: SaveMiTaskCommand.Input): SaveMiTaskCommand.Output = {
    SaveMiTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def saveMiTaskIfPrePassCode(input: SaveMiTaskCommand.Input): Option[SaveMiTaskCommand.Output] = {
    SaveMiTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def saveFlowTaskCode(input: SaveFlowTaskCommand.Input): SaveFlowTaskCommand.Output = {
    SaveFlowTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def saveFlowTaskIfPrePassCode(input: SaveFlowTaskCommand.Input): Option[SaveFlowTaskCommand.Output] = {
    SaveFlowTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def copyInputDocumentOutputFlowTaskCode(input: CopyInputDocumentOutputFlowTaskCommand.Input): CopyInputDocumentOutputFlowTaskCommand.Output = {
    CopyInputDocumentOutputFlowTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def copyInputDocumentOutputFlowTaskIfPrePassCode(input: CopyInputDocumentOutputFlowTaskCommand.Input): Option[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    CopyInputDocumentOutputFlowTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def allocateTaskCode(input: AllocateTaskCommand.Input): AllocateTaskCommand.Output = {
    AllocateTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def allocateTaskIfPrePassCode(input: AllocateTaskCommand.Input): Option[AllocateTaskCommand.Output] = {
    AllocateTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def doDeferredTaskCode(input: DoDeferredTaskCommand.Input): DoDeferredTaskCommand.Output = {
    DoDeferredTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def doDeferredTaskIfPrePassCode(input: DoDeferredTaskCommand.Input): Option[DoDeferredTaskCommand.Output] = {
    DoDeferredTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def updateDocumentCode(input: UpdateDocumentCommand.Input): UpdateDocumentCommand.Output = {
    UpdateDocumentCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def updateDocumentIfPrePassCode(input: UpdateDocumentCommand.Input): Option[UpdateDocumentCommand.Output] = {
    UpdateDocumentCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def cancelLeafTaskCode(input: CancelLeafTaskCommand.Input): CancelLeafTaskCommand.Output = {
    CancelLeafTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def cancelLeafTaskIfPrePassCode(input: CancelLeafTaskCommand.Input): Option[CancelLeafTaskCommand.Output] = {
    CancelLeafTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def retrySelfTaskCode(input: RetrySelfTaskCommand.Input): RetrySelfTaskCommand.Output = {
    RetrySelfTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def retrySelfTaskIfPrePassCode(input: RetrySelfTaskCommand.Input): Option[RetrySelfTaskCommand.Output] = {
    RetrySelfTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def retryProcessorTaskCode(input: RetryProcessorTaskCommand.Input): RetryProcessorTaskCommand.Output = {
    RetryProcessorTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def retryProcessorTaskIfPrePassCode(input: RetryProcessorTaskCommand.Input): Option[RetryProcessorTaskCommand.Output] = {
    RetryProcessorTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def cancelMiTaskCode(input: CancelMiTaskCommand.Input): CancelMiTaskCommand.Output = {
    CancelMiTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def cancelMiTaskIfPrePassCode(input: CancelMiTaskCommand.Input): Option[CancelMiTaskCommand.Output] = {
    CancelMiTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def cancelFlowTaskCode(input: CancelFlowTaskCommand.Input): CancelFlowTaskCommand.Output = {
    CancelFlowTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def cancelFlowTaskIfPrePassCode(input: CancelFlowTaskCommand.Input): Option[CancelFlowTaskCommand.Output] = {
    CancelFlowTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * Runs the reset through the same `executeAllTheWay` path as the other commands. The big-boss
   * routing in the trait affects only the queued forms, not the direct `Now` call.
   */
  protected override def resetAndDownCode(input: ResetAndDownCommand.Input): ResetAndDownCommand.Output = {
    ResetAndDownCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def resetAndDownIfPrePassCode(input: ResetAndDownCommand.Input): Option[ResetAndDownCommand.Output] = {
    ResetAndDownCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def rescueProcessorTaskCode(input: RescueProcessorTaskCommand.Input): RescueProcessorTaskCommand.Output = {
    RescueProcessorTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def rescueProcessorTaskIfPrePassCode(input: RescueProcessorTaskCommand.Input): Option[RescueProcessorTaskCommand.Output] = {
    RescueProcessorTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def rescueSelfMiFlowTaskCode(input: RescueSelfMiFlowTaskCommand.Input): RescueSelfMiFlowTaskCommand.Output = {
    RescueSelfMiFlowTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def rescueSelfMiFlowTaskIfPrePassCode(input: RescueSelfMiFlowTaskCommand.Input): Option[RescueSelfMiFlowTaskCommand.Output] = {
    RescueSelfMiFlowTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def endTaskCode(input: EndTaskCommand.Input): EndTaskCommand.Output = {
    EndTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def endTaskIfPrePassCode(input: EndTaskCommand.Input): Option[EndTaskCommand.Output] = {
    EndTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def scheduleTimeoutCode(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommand.Output = {
    ScheduleTimeoutCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def scheduleTimeoutIfPrePassCode(input: ScheduleTimeoutCommand.Input): Option[ScheduleTimeoutCommand.Output] = {
    ScheduleTimeoutCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def cancelTimeoutCode(input: CancelTimeoutCommand.Input): CancelTimeoutCommand.Output = {
    CancelTimeoutCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected override def cancelTimeoutIfPrePassCode(input: CancelTimeoutCommand.Input): Option[CancelTimeoutCommand.Output] = {
    CancelTimeoutCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected override def satisfyTimeoutCode(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommand.Output = {
    SatisfyTimeoutCommand.executeAllTheWay(input, domainLogicRef)
  }
  /**
   * Last hook pair. As for each command here, the Option from `executeIfPrePass` is returned
   * unchanged.
   */
  protected override def satisfyTimeoutIfPrePassCode(input: SatisfyTimeoutCommand.Input): Option[SatisfyTimeoutCommand.Output] = {
    SatisfyTimeoutCommand.executeIfPrePass(input, domainLogicRef)
  }

}

/**
 * Declares one function per command, the same 21 as in `TaskInternalCommandSet`. Each function
 * maps that command's `Pre` value to its `EventRaised` value. It is separate from the command set
 * and is not implemented or called in this file.
 */
trait TaskInternalCommandSetCommands {
  /**
   * A function value, not a method taking an Input. An implementer returns a
   * `CreateTaskCommand.Pre => CreateTaskCommand.EventRaised` that callers apply themselves.
   */
  def createTask: CreateTaskCommand.Pre => CreateTaskCommand.EventRaised
  def createChildrenTask: CreateChildrenTaskCommand.Pre => CreateChildrenTaskCommand.EventRaised
  def createChildFlow: CreateChildFlowCommand.Pre => CreateChildFlowCommand.EventRaised
  def saveMiTask: SaveMiTaskCommand.Pre => SaveMiTaskCommand.EventRaised
  def saveFlowTask: SaveFlowTaskCommand.Pre => SaveFlowTaskCommand.EventRaised
  def copyInputDocumentOutputFlowTask: CopyInputDocumentOutputFlowTaskCommand.Pre => CopyInputDocumentOutputFlowTaskCommand.EventRaised
  def allocateTask: AllocateTaskCommand.Pre => AllocateTaskCommand.EventRaised
  def doDeferredTask: DoDeferredTaskCommand.Pre => DoDeferredTaskCommand.EventRaised
  def updateDocument: UpdateDocumentCommand.Pre => UpdateDocumentCommand.EventRaised
  def cancelLeafTask: CancelLeafTaskCommand.Pre => CancelLeafTaskCommand.EventRaised
  def retrySelfTask: RetrySelfTaskCommand.Pre => RetrySelfTaskCommand.EventRaised
  def retryProcessorTask: RetryProcessorTaskCommand.Pre => RetryProcessorTaskCommand.EventRaised
  def cancelMiTask: CancelMiTaskCommand.Pre => CancelMiTaskCommand.EventRaised
  def cancelFlowTask: CancelFlowTaskCommand.Pre => CancelFlowTaskCommand.EventRaised
  def resetAndDown: ResetAndDownCommand.Pre => ResetAndDownCommand.EventRaised
  def rescueProcessorTask: RescueProcessorTaskCommand.Pre => RescueProcessorTaskCommand.EventRaised
  def rescueSelfMiFlowTask: RescueSelfMiFlowTaskCommand.Pre => RescueSelfMiFlowTaskCommand.EventRaised
  def endTask: EndTaskCommand.Pre => EndTaskCommand.EventRaised
  def scheduleTimeout: ScheduleTimeoutCommand.Pre => ScheduleTimeoutCommand.EventRaised
  def cancelTimeout: CancelTimeoutCommand.Pre => CancelTimeoutCommand.EventRaised
  def satisfyTimeout: SatisfyTimeoutCommand.Pre => SatisfyTimeoutCommand.EventRaised
}
