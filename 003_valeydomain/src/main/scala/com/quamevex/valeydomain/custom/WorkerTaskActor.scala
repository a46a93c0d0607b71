/*
 * Coordinates one processor task definition, handing its pulled tasks to registered worker actors
 * and reacting to task stream events. Workers join with RegisterWorker, which stores them by the
 * string form of their actor ref and watches them, and leave when Terminated arrives. A GiveMeWork
 * either gets the oldest waiting task at once or is recorded as a free slot that a later
 * TaskToBePulled event uses. Tagged task events go through meReceive, which drives the command
 * sets; any non-fatal failure there becomes a TaskGenericException event. For retryable tasks,
 * execution exceptions schedule delayed reallocation using a stored retry counter, and pending
 * timers are cancelled when the actor stops.
 */
package com.quamevex.valeydomain.custom

import akka.actor.{Cancellable, Terminated}
import com.quamevex.valey.enums.{TaskState, TaskType}
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.commandset.taskinternal.{CreateTaskCommand, TaskInternalCommandSet, ResetAndDownCommand}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow._
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.retrycounter.{RetryCounterQuery, RetryCounterUpdate, RetryCounterWriter}
import com.quamevex.valeystream.stream._

import scala.collection.mutable
import scala.util.control.NonFatal

class WorkerTaskActor(task: Task)
  extends SmileActor
    with StartCommand.ActorFragment
    with CompleteCommand.ActorFragment
    with AddCommentCommand.ActorFragment
    with ForceCompleteCommand.ActorFragment
    with AddTagCommand.ActorFragment
    with RemoveTagCommand.ActorFragment
    with RemoveTagValueCommand.ActorFragment
    with SaveCommand.ActorFragment
    with ChangePriorityCommand.ActorFragment
    with RescueCommand.ActorFragment
    with SaveAndCompleteCommand.ActorFragment
    with RetryCommand.ActorFragment
    with StallCommand.ActorFragment
    with ReleaseCommand.ActorFragment
    with ReleaseOneCommand.ActorFragment
    with CancelCommand.ActorFragment
    with RecheckCommand.ActorFragment
    with CancelIfPossibleCommand.ActorFragment
    with CompleteIfPossibleCommand.ActorFragment
    with ResetAndDownCommand.ActorFragment {

  /**
   * Construction fails with a ClassCastException if the given task is not a ProcessorTask.
   */
  private val workerTask: ProcessorTask = task.asInstanceOf[ProcessorTask]

  /**
   * A second registration from the same actor replaces its entry and resets its free counter to 0.
   */
  private val workerRegisterMap = mutable.Map.empty[String, WorkerDetails]

  /**
   * Holds the timers created by scheduleRetry, keyed by task id, so that postStop can cancel them.
   */
  private val cancellableMap: mutable.Map[Id, Cancellable] = mutable.Map.empty

  private val repo = Smile.grab[FlowRepo]

  private def internalAggregate: TaskInternalCommandSet = Smile.grab[TaskInternalCommandSet]

  private def aggregate: TaskCommandSet = Smile.grab[TaskCommandSet]

  /**
   * Resolves the flow id from the task id and records the failing message's class, the exception's
   * class, its message and its stack trace as one stream event.
   */
  def reportGenericException(exc: Throwable, taskId: Id, message: Any): Unit = {
    val taskContext: TaskContext = TaskContext(taskId)
    ValeyStreamEventHandler.appendAndApplyEvent(
      TaskGenericException(
        flowId = taskContext.flowId,
        taskId = taskId,
        fqTaskName = String.valueOf(task.fqName),
        taskType = TaskType.PROCESSOR.id,
        messageType = message.getClass.getName,
        exceptionType = exc.getClass.getName,
        summary = exc.getMessage,
        details = exc.stackTraceString
      )
    )
  }

  def receive: Receive = {
    // The isDefinedAt guard keeps events that meReceive has no case for out of the try block,
    // leaving them to the cases below.
    case a: TaskEventTag if meReceive.isDefinedAt(a) => {
      try {
        meReceive(a)
      } catch {
        // Only non-fatal throwables are turned into events; fatal ones still propagate to the
        // actor.
        case NonFatal(exc) => reportGenericException(exc, a.taskId, a)
      }
    }

    // Each QMessage is handled by the act of the matching mixed-in command fragment.
    case m: CompleteCommand.QMessage => act(m)
    case m: ChangePriorityCommand.QMessage => act(m)
    case m: CancelCommand.QMessage => act(m)
    case m: ForceCompleteCommand.QMessage => act(m)
    case m: AddCommentCommand.QMessage => act(m)
    case m: RescueCommand.QMessage => act(m)
    case m: RetryCommand.QMessage => act(m)
    case m: StartCommand.QMessage => act(m)
    case m: SaveCommand.QMessage => act(m)
    case m: SaveAndCompleteCommand.QMessage => act(m)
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

    // Watching the worker is what makes Terminated arrive later; Welcome is forwarded with the
    // original sender kept as the sender.
    case registerWorker@RegisterWorker(Register(userId), workerActorRef) => {
      workerRegisterMap.put(workerActorRef.toString(), WorkerDetails(userId, workerActorRef))

      context.watch(workerActorRef)
      smileLogger.info(s"got request of $registerWorker from ${workerActorRef.toString()}: sending Welcome")
      workerActorRef.tell(Welcome, sender)
    }

    // Senders that never registered are ignored. If a task is waiting, it is given at once and the
    // counter stays the same; otherwise the counter goes up by one. For example, two requests
    // while the queue is empty leave freeCounter at 2.
    case GiveMeWork() => {
      val maybeDetails = workerRegisterMap.get(sender().toString())
      maybeDetails.foreach(workerDetails => {
        if (!provideWork(workerDetails)) {
          workerRegisterMap.update(sender().toString(), workerDetails.recordFree)
        }
      })
    }

    // Replies with the tasks already started for this worker's user.
    case FindStartedTaskList() => {
      val maybeDetails: Option[WorkerDetails] = workerRegisterMap.get(sender().toString())
      maybeDetails.foreach(workerDetails => {
        provideStartedTaskList(workerDetails)
      })

    }

    case Terminated(worker) => {
      smileLogger.info(s"TaskWorker ${worker.toString()} Terminated")
      // Once removed, the worker can no longer be chosen by GiveMeWork or TaskToBePulled.
      workerRegisterMap.remove(worker.toString())
    }

    // Saves the worker's output as JSON through the pre-pass save, reporting failures instead of
    // throwing.
    case saveTask: SaveTask => {
      try {
        aggregate.saveIfPrePass(SaveCommand.Input(
          taskId = saveTask.taskId,
          dataJson = saveTask.output.toJsonString
        ))
      } catch {
        case NonFatal(exc) => reportGenericException(exc, saveTask.taskId, saveTask)
      }
    }

    case completeTaskIfPossible: CompleteTaskIfPossible => {
      try {
        aggregate.completeIfPrePass(CompleteCommand.Input(
          taskId = completeTaskIfPossible.taskId
        ))
      } catch {
        case NonFatal(exc) => reportGenericException(exc, completeTaskIfPossible.taskId, completeTaskIfPossible)
      }
    }

    // The exception is recorded as a TaskExecutionException event; when such an event reaches
    // meReceive and the task is retryable, a retry is scheduled.
    case exceptionInTask: ExceptionInTask => {
      val taskContext: TaskContext = TaskContext(exceptionInTask.taskId)
      ValeyStreamEventHandler.appendAndApplyEvent(
        TaskExecutionException(
          flowId = taskContext.flowId,
          taskId = exceptionInTask.taskId,
          summary = exceptionInTask.throwable.toString,
          details = exceptionInTask.throwable.stackTraceString
        )
      )
    }

  }

  /**
   * Each get makes a failed command result throw, so the wrapper in receive reports it as a
   * TaskGenericException.
   */
  def meReceive: Receive = {
    case e: TaskCreateRequested => {
      val input: CreateTaskCommand.Input = CreateTaskCommand.Input(
        fqFlowName = e.fqFlowName,
        flowId = e.flowId,
        taskId = e.taskId,
        index = e.index,
        taskName = e.taskName,
        taskType = TaskType.PROCESSOR.id,
        priority = e.priority,
        inputData = e.inputData,
        parentTaskId = e.parentTaskId,
        source = e.source
      )
      internalAggregate.createTaskNow(input).get
    }

    case e: TaskCreated => {

      // Comments stored in advance for this flow and task name are attached before the task is
      // allocated.
      repo.getFutureComments(e.flowId, e.taskName).foreach(comment_author => {
        val (author, comment): (String, String) = comment_author
        aggregate.addCommentIfPrePass(AddCommentCommand.Input(
          taskId = e.taskId,
          comment = comment,
          userName = author
        ))
      })

      // A failed allocation throws here, after the comments have already been added.
      internalAggregate.allocateTaskNow(e.taskId).get

    }

    case e: TaskCancelRequested => {
      internalAggregate.cancelLeafTaskNow(e.taskId, e.reason, e.whoDidIt, e.sourceId).get
    }

    case e: TaskPriorityChangeRequested => {
      aggregate.changePriorityIfPrePass(ChangePriorityCommand.Input(
        taskId = e.taskId,
        priority = e.priority,
        whoDidIt = e.whoDidIt
      )).get
    }

    case e: TaskRescueRequested => {
      internalAggregate.rescueProcessorTaskNow(
        taskId = e.taskId,
        outputJson = e.outputJson
      ).get
    }

    case e: TaskRetryRequested => {
      internalAggregate.retryProcessorTaskNow(
        taskId = e.taskId
      ).get
    }

    // Completion, force completion, cancellation, reset and the child variants below all end the
    // task the same way.
    case e: TaskCompleted => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    case e: TaskForceCompleted => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    case e: TaskCancelled => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    case e: TaskResetRequestedInternal => {
      internalAggregate.resetAndDownNow(e.taskId, e.sourceFlowId).get
    }

    case e: TaskReset => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    case e: ChildTaskCompleted => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    case e: ChildTaskForceCompleted => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    case e: ChildTaskCancelled => {
      internalAggregate.endTaskNow(e.taskId).get
    }

    // Picks the first free worker in the map's iteration order. With no free worker, nothing
    // happens here, and the task waits for the next GiveMeWork. A worker with freeCounter 1 gets
    // the task and drops to 0.
    case e: TaskToBePulled => {
      val taskContext = TaskContext(e.taskId)
      workerRegisterMap.filter(_._2.freeToWork).headOption.foreach(keyworker => {
        val (key, workerDetails): (String, WorkerDetails) = keyworker
        giveTaskToWorker(taskContext, workerDetails)
        workerRegisterMap.update(key, workerDetails.recordBusy)
      })
    }

    // For non-retryable tasks this case does not match, so the event skips meReceive.
    case e: TaskExecutionException if workerTask.isRetryable => {
      scheduleRetry(e.taskId)
    }

  }

  /**
   * Returns true only when a task was handed out; the caller decides whether to record a free
   * slot. The list comes back sorted, and only its head is used.
   */
  private def provideWork(workerRegister: WorkerDetails): Boolean = {
    val taskIdList: List[Id] = Smile.grab[FlowRepo].getTaskIdListToBePulledSorted(task.flow.fqName, task.name)

    taskIdList.headOption match {
      case None => false
      case Some(firstTaskId) => {
        val taskContext = TaskContext(firstTaskId)
        giveTaskToWorker(taskContext, workerRegister)
        true
      }
    }
  }

  /**
   * Pairs each started task id with its input and sends the whole list in one message from this
   * actor.
   */
  private def provideStartedTaskList(workerDetails: WorkerDetails): Unit = {
    val taskIdList: List[Id] = Smile.grab[FlowRepo].getTaskIdListForUserInStartedSorted(task.flow.fqName, task.name, workerDetails.userId)
    val taskIdInputList: List[(Id, TaskInput)] = taskIdList.map(taskId => {
      val taskContext = TaskContext(taskId)
      (taskContext.taskId, taskContext.input)
    })
    workerDetails.actorRef.tell(StartedTaskList(taskIdInputList), context.self)
  }

  /**
   * The task is assigned to the worker's user, with SYSTEM as the actor, before it is started.
   * Only then is DoTask sent, so the worker receives a task that is already started.
   */
  private def giveTaskToWorker(taskContext: TaskContext, workerDetails: WorkerDetails) = {
    aggregate.assignNow(
      taskId = taskContext.taskId,
      toUserName = workerDetails.userId,
      whoDidItUserName = "SYSTEM".option
    )
    aggregate.startNow(taskContext.taskId).get

    val doTask = DoTask(taskContext.taskId, taskContext.input)
    workerDetails.actorRef.tell(doTask, context.self)
  }

  /**
   * Reads the stored retry count, defaulting to 0, and uses it as an index into the retry
   * intervals. With intervals List(10, 60) and a count of 1, the task is reallocated after 60
   * seconds and the count is incremented. With a count of 2, there is no interval left, so nothing
   * is scheduled and any timer entry is removed.
   */
  private def scheduleRetry(taskId: Id): Unit = {
    val intervalList: List[Int] = workerTask.retryIntervalList
    val currentCounter = RetryCounterQuery().taskId.is(taskId).findOne().map(_.counter).getOrElse(0)
    val mayBeCancellable = intervalList.drop(currentCounter).headOption.map(interval => {
      Smile.grab[AsyncService].executeLaterInSeconds(interval) {
        internalAggregate.allocateTaskNow(taskId)
        val q = RetryCounterQuery().taskId.is(taskId)
        val u = RetryCounterUpdate().counter.increment(1)
        RetryCounterWriter().upsertOne(q, u)
      }
    })
    mayBeCancellable match {
      case None => cancellableMap.remove(taskId)
      case Some(cancellable) => cancellableMap += (taskId -> cancellable)
    }
  }

  override def preStart(): Unit = {

    // Idempotent tasks left in STARTED are reallocated, so they can be handed out again after a
    // restart.
    if (workerTask.idempotent) {
      val taskIdList = repo.getAllTaskIdListByState(
        workerTask.flow.fqName,
        workerTask.name,
        TaskState.STARTED
      )
      taskIdList.foreach(taskId => {
        internalAggregate.allocateTaskNow(taskId)
      })
    }

    // Retryable tasks still in EXCEPTION_Q get their retry timers rebuilt from the stored
    // counters.
    if (workerTask.isRetryable) {
      val taskIdList = repo.getAllTaskIdListByState(
        workerTask.flow.fqName,
        workerTask.name,
        TaskState.EXCEPTION_Q
      )
      taskIdList.foreach(taskId => {
        scheduleRetry(taskId)
      })
    }

  }

  /**
   * Cancels pending retry timers so that no reallocation fires after this actor has stopped.
   */
  override def postStop(): Unit = {

    cancellableMap.valuesIterator
      .filterNot(_.isCancelled)
      .foreach(_.cancel())

  }

}
