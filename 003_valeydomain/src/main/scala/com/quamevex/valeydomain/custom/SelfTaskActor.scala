/*
 * Runs the tasks of one self-executing task definition. It reacts to task lifecycle events by
 * calling the internal and public command sets, and hands allocated tasks to a child worker actor
 * through TakeTask messages. Worker readiness (SecondaryReady) and TaskAllocated events meet
 * through freePool and taskAlreadyGivenSet, so an id is not handed out again until its TaskStarted
 * event clears it. Failures while handling an event become TaskGenericException events, and
 * execution exceptions on retryable tasks schedule a delayed reallocation driven by a stored retry
 * counter. preStart recovers started and exception-state tasks, and postStop cancels pending retry
 * timers.
 */
package com.quamevex.valeydomain.custom

import akka.actor.{ActorRef, Cancellable, Props}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.{ExceptionInTask, SaveTask, SelfTask, StartTask, Task}
import com.quamevex.valey.enums.{TaskState, TaskType}
import com.quamevex.valeydomain.commandset.task.{AddCommentCommand, CompleteIfPossibleCommand, AddTagCommand, CancelCommand, CancelIfPossibleCommand, ChangePriorityCommand, ForceCompleteCommand, RecheckCommand, ReleaseCommand, ReleaseOneCommand, RemoveTagCommand, RemoveTagValueCommand, RescueCommand, RetryCommand, SaveAndCompleteCommand, SaveCommand, StallCommand, StartCommand, TaskCommandSet}
import com.quamevex.valeydomain.commandset.taskinternal.{CreateTaskCommand, TaskInternalCommandSet, ResetAndDownCommand}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.retrycounter.{RetryCounterQuery, RetryCounterUpdate, RetryCounterWriter}
import com.quamevex.valeystream.stream._

import scala.collection.mutable
import scala.util.Try
import scala.util.control.NonFatal

class SelfTaskActor(task: Task) extends SmileActor
  with AddCommentCommand.ActorFragment
  with ForceCompleteCommand.ActorFragment
  with SaveCommand.ActorFragment
  with ChangePriorityCommand.ActorFragment
  with RescueCommand.ActorFragment
  with SaveAndCompleteCommand.ActorFragment
  with AddTagCommand.ActorFragment
  with RemoveTagCommand.ActorFragment
  with RemoveTagValueCommand.ActorFragment
  with StallCommand.ActorFragment
  with ReleaseCommand.ActorFragment
  with ReleaseOneCommand.ActorFragment
  with RetryCommand.ActorFragment
  with CancelCommand.ActorFragment
  with RecheckCommand.ActorFragment
  with CancelIfPossibleCommand.ActorFragment
  with CompleteIfPossibleCommand.ActorFragment
  with ResetAndDownCommand.ActorFragment {

  /**
   * A def, so the command set is looked up on every use rather than cached.
   */
  private def internalAggregate: TaskInternalCommandSet = Smile.grab[TaskInternalCommandSet]

  private def commandSet: TaskCommandSet = Smile.grab[TaskCommandSet]

  /**
   * Throws ClassCastException during construction when the task is not a SelfTask, so the actor
   * never starts.
   */
  private val autoTask = task.asInstanceOf[SelfTask]

  /**
   * Ids sent to a worker but not yet reported started: added when TakeTask is sent and removed on
   * TaskStarted, which stops SecondaryReady and TaskAllocated from giving the same id twice.
   */
  private val taskAlreadyGivenSet = mutable.Set.empty[Id]

  // worker actor that asks for allocated tasks with SecondaryReady
  private val secondaryActor: ActorRef = {
    val props = Props(new SecondaryAutoTaskActor(task, self))
    // The child name is built from task.fqName, so it must be unique among this actor's children;
    // the worker receives self to report back to.
    val actorRef = context.actorOf(Smile.actorSystem.normalizeProps(autoTask.actorConfig.dressUp(props)), s"${task.fqName}-AutoTask")
    appLogger.info(s"Actor Created for Self Task ${task.fqName}")
    actorRef
  }

  /**
   * Workers that asked for work when none was available; TaskAllocated takes the oldest one here.
   */
  private val freePool = mutable.Queue.empty[ActorRef]

  /**
   * Pending retry timers by task id, replaced when a new retry is scheduled for the same id.
   */
  private val cancellableMap = mutable.Map.empty[Id, Cancellable]

  private val repo: FlowRepo = Smile.grab[FlowRepo]

  def receive: Receive = {
    case SecondaryReady =>
      // Takes the first ALLOCATED id from the repository that is not already given out; if none is
      // left, the sender is parked in freePool until a TaskAllocated event arrives.
      findNextTaskIdList.filterNot(taskId => taskAlreadyGivenSet.contains(taskId)).headOption match {
        case None =>
          freePool.enqueue(sender())
        case Some(taskId) =>
          taskAlreadyGivenSet.add(taskId)
          val taskContext = TaskContext(taskId)
          val taskInput = autoTask.jsonToTaskInput(taskContext.inputJson)
          sender() ! TakeTask(taskId, taskInput)
      }

    // The guard routes here only events that meReceive handles, so other TaskEventTag messages
    // fall through to the later cases. If the task context can't be loaded, the original exception
    // is rethrown out of receive.
    case m: TaskEventTag if meReceive.isDefinedAt(m) =>
      try {
        meReceive(m)
      }
      catch {
        case NonFatal(exc) =>
          Try(TaskContext(m.taskId)).toOption match {
            case Some(taskContext) =>
              ValeyStreamEventHandler.appendAndApplyEvent(TaskGenericException(taskContext.flowId, m.taskId, s"${task.fqName}", TaskType.SELF.id, m.getClass.getName, exc.getClass.getName, exc.getMessage, exc.stackTraceString))
            case None =>
              throw exc
          }
      }

    // Command queries are passed to act from the mixed-in command fragments.
    case m: CancelCommand.QMessage => act(m)
    case m: ForceCompleteCommand.QMessage => act(m)
    case m: AddCommentCommand.QMessage => act(m)
    case m: ChangePriorityCommand.QMessage => act(m)
    case m: RescueCommand.QMessage => act(m)
    case m: SaveAndCompleteCommand.QMessage => act(m)
    case m: RetryCommand.QMessage => act(m)
    case m: RecheckCommand.QMessage => act(m)
    case m: CancelIfPossibleCommand.QMessage => act(m)
    case m: CompleteIfPossibleCommand.QMessage => act(m)
    case m: ResetAndDownCommand.QMessage => act(m)
    case m: AddTagCommand.QMessage => act(m)
    case m: RemoveTagCommand.QMessage => act(m)
    case m: RemoveTagValueCommand.QMessage => act(m)
    case m: StallCommand.QMessage => act(m)
    case m: ReleaseCommand.QMessage => act(m)
    case m: ReleaseOneCommand.QMessage => act(m)

    case m: StartTask =>
      try {
        // Errors are recorded as events and not rethrown, so the actor keeps running.
        commandSet.startIfPrePass(StartCommand.Input(m.taskId))
      }
      catch {
        case NonFatal(exc) =>
          reportGenericException(exc, m.taskId, m)
      }

    case m: SaveTask =>
      try {
        commandSet.saveIfPrePass(SaveCommand.Input(m.taskId, m.output.toJsonString))
      }
      catch {
        case NonFatal(exc) =>
          reportGenericException(exc, m.taskId, m)
      }

    case m: ExceptionInTask =>
      val taskContext = TaskContext(m.taskId)
      // Turns a failure reported by the worker into a TaskExecutionException event, which
      // meReceive later handles by scheduling a retry when retries are allowed; a failing
      // TaskContext lookup here is not caught.
      ValeyStreamEventHandler.appendAndApplyEvent(TaskExecutionException(taskContext.flowId, m.taskId, m.throwable.toString, m.throwable.stackTraceString))
  }

  def reportGenericException(exc: Throwable, taskId: Id, message: Any): Unit = {
    val taskContext = TaskContext(taskId)
    ValeyStreamEventHandler.appendAndApplyEvent(TaskGenericException(taskContext.flowId, taskId, s"${task.fqName}", TaskType.SELF.id, message.getClass.getName, exc.getClass.getName, exc.getMessage, exc.stackTraceString))
  }

  def meReceive: Receive = {
    case m: TaskCreateRequested =>
      val input = CreateTaskCommand.Input(m.fqFlowName, m.flowId, m.taskId, m.index, m.taskName, TaskType.SELF.id, m.priority, m.inputData, m.parentTaskId, m.source)
      // .get rethrows a failed Try, so the catch in receive records it as a TaskGenericException.
      internalAggregate.createTaskNow(input).get

    case m: TaskCreated =>
      // Stored comments for this task name are added before allocation.
      repo.getFutureComments(m.flowId, m.taskName).foreach { case (userName, comment) =>
        commandSet.addCommentIfPrePass(AddCommentCommand.Input(m.taskId, comment, userName))
      }
      internalAggregate.allocateTaskNow(m.taskId).get

    case m: TaskAllocated =>
      // Without a free worker nothing is queued; the id is picked up later when a worker sends
      // SecondaryReady and the repository query returns it.
      if (!taskAlreadyGivenSet.contains(m.taskId)) {
        if (freePool.nonEmpty) {
          taskAlreadyGivenSet.add(m.taskId)
          val taskContext = TaskContext(m.taskId)
          val taskInput = autoTask.jsonToTaskInput(taskContext.inputJson)
          freePool.dequeue() ! TakeTask(m.taskId, taskInput)
        }
        else {
          appLogger.debug("there is no free actors")
        }
      }

    case m: TaskRetryRequested => internalAggregate.retrySelfTaskNow(m.taskId).get
    case m: TaskOutputSaved => commandSet.completeNow(m.taskId).get
    case m: TaskRescueRequested => internalAggregate.rescueSelfMiFlowTaskNow(m.taskId, m.outputJson).get
    case m: TaskCancelRequested => internalAggregate.cancelLeafTaskNow(m.taskId, m.reason, m.whoDidIt, m.sourceId).get
    case m: TaskPriorityChangeRequested => commandSet.changePriorityIfPrePass(ChangePriorityCommand.Input(m.taskId, m.priority, m.whoDidIt)).get
    case m: TaskCompleted => internalAggregate.endTaskNow(m.taskId).get
    case m: TaskForceCompleted => internalAggregate.endTaskNow(m.taskId).get
    case m: TaskCancelled => internalAggregate.endTaskNow(m.taskId).get
    case m: TaskResetRequestedInternal => internalAggregate.resetAndDownNow(m.taskId, m.sourceFlowId).get
    case m: TaskReset => internalAggregate.endTaskNow(m.taskId).get
    case m: ChildTaskCompleted => internalAggregate.endTaskNow(m.taskId).get
    case m: ChildTaskForceCompleted => internalAggregate.endTaskNow(m.taskId).get
    case m: ChildTaskCancelled => internalAggregate.endTaskNow(m.taskId).get

    // Without retries the event is not matched, so isDefinedAt fails and receive leaves it
    // unhandled.
    case m: TaskExecutionException if autoTask.isRetryable =>
      scheduleRetry(m.taskId)

    case m: TaskStarted =>
      // Lets the id be handed out again if it returns to ALLOCATED, for example after a retry.
      taskAlreadyGivenSet.remove(m.taskId)
  }

  private def scheduleRetry(taskId: Id): Unit = {
    val intervalList = autoTask.retryIntervalList
    // The stored counter indexes retryIntervalList: with intervals (10, 60), counter 0 waits 10 s,
    // counter 1 waits 60 s, and counter 2 finds no interval.
    val currentCounter = RetryCounterQuery()
      .taskId.is(taskId)
      .findOne.map(_.counter).getOrElse(0)
    val mayBeCancellable: Option[Cancellable] = intervalList.drop(currentCounter).headOption.map(interval => {
      Smile.grab[AsyncService].executeLaterInSeconds(interval) {
        //ensure that task still waiting for retry
        if (TaskContext.find(taskId).exists(_.taskState == TaskState.EXCEPTION_Q)) {
          internalAggregate.allocateTaskNow(taskId)

          val q = RetryCounterQuery().taskId.is(taskId)
          val u = RetryCounterUpdate().counter.increment(1)
          RetryCounterWriter().upsertOne(q, u)
        }
      }
    })

    mayBeCancellable match {
      case None =>
        // Retries are used up: the timer entry and the stored counter are dropped, so the task
        // stays in its exception state.
        cancellableMap.remove(taskId)
        RetryCounterWriter().remove(RetryCounterQuery().taskId.is(taskId))

      case Some(cancellable) =>
        cancellableMap += taskId -> cancellable
    }
  }

  private def findNextTaskIdList: List[Id] = {
    repo.getNextTaskIdListByState(task.flow.fqName, task.name, TaskState.ALLOCATED)
  }

  override def preStart(): Unit = {
    // For idempotent tasks, tasks left STARTED by an earlier run are allocated again so a worker
    // reruns them.
    if (autoTask.idempotent) {
      repo.getAllTaskIdListByState(task.flow.fqName, task.name, TaskState.STARTED).foreach(taskId => {
        internalAggregate.allocateTaskNow(taskId)
      })
    }

    if (autoTask.isRetryable) {
      // Timers are lost when the actor stops, so retries for tasks still waiting in EXCEPTION_Q
      // are scheduled again from their stored counters.
      repo.getAllTaskIdListByState(task.flow.fqName, task.name, TaskState.EXCEPTION_Q).foreach(scheduleRetry)
    }
  }

  override def postStop(): Unit = {
    // Only timers not already cancelled are cancelled; entries whose callbacks have already run
    // stay in the map.
    cancellableMap.valuesIterator.filterNot(_.isCancelled).foreach(_.cancel())
  }
}
