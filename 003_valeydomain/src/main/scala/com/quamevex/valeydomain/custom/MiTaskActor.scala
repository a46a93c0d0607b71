/*
 * Drives one MI (multi-instance) task through its lifecycle. It forwards queued command messages
 * and turns stream events into calls on the task command sets. Events that `meReceive` handles are
 * each mapped to exactly one call on the internal or public command set. The result of that call
 * is unwrapped with `get`, so a failure throws back into `receive`. `receive` records a non-fatal
 * failure as a `TaskGenericException` event on the task's flow when the task context resolves, and
 * rethrows it otherwise. Starting a task creates its children, and child events either end a
 * subtask or recheck the parent through `saveMiTask`.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.iteration3.smile.RichThrowable
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.Task
import com.quamevex.valey.enums.TaskType
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.commandset.taskinternal.{ CreateTaskCommand, SaveMiTaskCommand, TaskInternalCommandSet, ResetAndDownCommand }
import com.quamevex.valeydomain.domainlogic.TaskDomainLogic
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeystream.stream._

import scala.util.Try
import scala.util.control.NonFatal

/**
 * Each mixed-in `ActorFragment` pairs with one `QMessage` case in `receive` that calls `act`, so
 * adding a command needs both a fragment here and a case below.
 */
class MiTaskActor(task: Task) extends SmileActor
  with AddCommentCommand.ActorFragment
  with ForceCompleteCommand.ActorFragment
  with ChangePriorityCommand.ActorFragment
  with RescueCommand.ActorFragment
  with SaveAndCompleteCommand.ActorFragment
  with RetryCommand.ActorFragment
  with AddTagCommand.ActorFragment
  with RemoveTagCommand.ActorFragment
  with RemoveTagValueCommand.ActorFragment
  with AssignCommand.ActorFragment
  with ReassignCommand.ActorFragment
  with DeallocateCommand.ActorFragment
  with CancelCommand.ActorFragment
  with CancelIfPossibleCommand.ActorFragment
  with StallCommand.ActorFragment
  with ReleaseCommand.ActorFragment
  with ReleaseOneCommand.ActorFragment
  with SuspendCommand.ActorFragment
  with ResumeCommand.ActorFragment
  with RecheckCommand.ActorFragment
  with CompleteIfPossibleCommand.ActorFragment
  with ResetAndDownCommand.ActorFragment {

  /**
   * Read once from the constructor task, this decides how child events are treated: a subtask ends
   * itself, while any other task rechecks its parent.
   */
  private val isSubtask = task.isSubTask

  /**
   * `internalAggregate` is a `def`, so it is looked up on every use, while `repo` is looked up
   * once when the actor is built.
   */
  private def internalAggregate = Smile.grab[TaskInternalCommandSet]; private val repo = Smile.grab[FlowRepo]
  private def aggregate = Smile.grab[TaskCommandSet]

  override def receive: Receive = {
    // The `isDefinedAt` guard lets events that `meReceive` does not handle fall through, instead
    // of raising `MatchError` inside the `try`.
    case x: TaskEventTag if meReceive.isDefinedAt(x) ⇒
      try {
        meReceive.apply(x)
      } catch {
        case NonFatal(exc) ⇒
          // Failing to resolve the context rethrows the original exception rather than the lookup
          // failure.
          Try {
            TaskContext(x.taskId)
          }.toOption match {
            case None              ⇒ throw exc
            case Some(taskContext) ⇒
              // add exception and continue
              ValeyStreamEventHandler.appendAndApplyEvent(
                TaskGenericException(
                  flowId = taskContext.flowId,
                  taskId = x.taskId,
                  fqTaskName = s"${task.fqName}",
                  taskType = TaskType.MI.id,
                  messageType = x.getClass.getName,
                  exceptionType = exc.getClass.getName,
                  summary = exc.getMessage,
                  details = exc.stackTraceString))
          }
      }
    case x: AddCommentCommand.QMessage          ⇒ act(x)
    case x: ForceCompleteCommand.QMessage       ⇒ act(x)
    case x: ChangePriorityCommand.QMessage      ⇒ act(x)
    case x: SaveAndCompleteCommand.QMessage     ⇒ act(x)
    case x: RetryCommand.QMessage               ⇒ act(x)
    case x: RescueCommand.QMessage              ⇒ act(x)
    case x: AssignCommand.QMessage              ⇒ act(x)
    case x: ReassignCommand.QMessage            ⇒ act(x)
    case x: DeallocateCommand.QMessage          ⇒ act(x)
    case x: CancelCommand.QMessage              ⇒ act(x)
    case x: SuspendCommand.QMessage             ⇒ act(x)
    case x: ResumeCommand.QMessage              ⇒ act(x)
    case x: RecheckCommand.QMessage             ⇒ act(x)
    case x: CancelIfPossibleCommand.QMessage    ⇒ act(x)
    case x: CompleteIfPossibleCommand.QMessage    ⇒ act(x)
    case x: ResetAndDownCommand.QMessage      ⇒ act(x)
    case x: AddTagCommand.QMessage              ⇒ act(x)
    case x: RemoveTagCommand.QMessage           ⇒ act(x)
    case x: RemoveTagValueCommand.QMessage      ⇒ act(x)
    case x: StallCommand.QMessage               ⇒ act(x)
    case x: ReleaseCommand.QMessage             ⇒ act(x)
    case x: ReleaseOneCommand.QMessage          ⇒ act(x)
  }

  def meReceive: Receive = {

    // create the requested task as an MI task
    case x: TaskCreateRequested ⇒
      // The task type is always forced to MI whatever the request carries, and `get` turns a
      // failed creation into an exception that `receive` catches.
      internalAggregate.createTaskNow(
        CreateTaskCommand.Input(
          fqFlowName = x.fqFlowName,
          flowId = x.flowId,
          taskId = x.taskId,
          index = x.index,
          taskName = x.taskName,
          taskType = TaskType.MI.id,
          priority = x.priority,
          inputData = x.inputData,
          parentTaskId = x.parentTaskId,
          source = x.source)).get

    case x: TaskCreated ⇒
      // process comments
      repo.getFutureComments(x.flowId, x.taskName).foreach {
        // The comments are added before the task starts. Because of `get`, one failing comment
        // stops the loop and the task is not started.
        case (userName, comment) ⇒
          aggregate.addCommentIfPrePass(
            AddCommentCommand.Input(
              taskId = x.taskId,
              comment = comment,
              userName = userName)).get
      }
      // start task
      aggregate.startNow(x.taskId).get

    case x: TaskStarted ⇒
      // If no children are created, a later `NoChildFound` event saves the MI task instead.
      internalAggregate.createChildrenTaskNow(x.taskId).get

    case x: NoChildFound ⇒
      internalAggregate.saveMiTaskIfPrePass(
        SaveMiTaskCommand.Input(x.taskId)).get

    case x: TaskOutputSaved ⇒
      aggregate.completeNow(x.taskId).get

    case x: TaskRequestToCompleteIfPossible ⇒
      internalAggregate.saveMiTaskIfPrePass(
        SaveMiTaskCommand.Input(x.taskId)).get

    // Case order matters: the subtask check comes first. For a non-subtask whose parent is already
    // terminated, no child-completed case matches, so the event is left unhandled.
    case x: ChildTaskCompleted if isSubtask ⇒
      internalAggregate.endTaskNow(x.taskId).get

    // Both the termination check and the save target the parent id, not the child's own id.
    case x: ChildTaskCompleted if !Smile.grab[TaskDomainLogic].isTerminated(x.parentTaskId) ⇒
      internalAggregate.saveMiTaskIfPrePass(
        SaveMiTaskCommand.Input(x.parentTaskId)).get

    case x: ChildTaskForceCompleted if isSubtask ⇒
      internalAggregate.endTaskNow(x.taskId).get

    case x: ChildTaskForceCompleted if !Smile.grab[TaskDomainLogic].isTerminated(x.parentTaskId) ⇒
      internalAggregate.saveMiTaskIfPrePass(
        SaveMiTaskCommand.Input(x.parentTaskId)).get

    case x: ChildTaskCancelled if isSubtask ⇒
      internalAggregate.endTaskNow(x.taskId).get

    // cascade up - recheck parent
    case x: ChildTaskCancelled if x.taskId == x.sourceId ⇒
      internalAggregate.saveMiTaskIfPrePass(
        SaveMiTaskCommand.Input(x.parentTaskId)).get

    // continue cancelling a parent that is pending cancellation
    case x: ChildTaskCancelled ⇒
      val taskDomain = Smile.grab[TaskDomainLogic]
      // Here the cancellation came from elsewhere. The parent is only cancelled if it exists and
      // is pending cancellation, and it is cancelled with `down = false`, unlike the `down = true`
      // of a direct cancel request.
      if (taskDomain.taskIdExists(x.parentTaskId) && taskDomain.isInPendingCancelled(x.parentTaskId))
        internalAggregate.cancelMiTaskNow(
          taskId = x.parentTaskId,
          down = false,
          reason = x.reason,
          whoDidIt = x.whoDidIt,
          sourceId = x.sourceId).get

    // rescue down
    case x: TaskResetRequestedInternal ⇒
      // Reset is pushed down, carrying the flow that started it.
      internalAggregate.resetAndDownNow(
        taskId = x.taskId,
        sourceFlowId = x.sourceFlowId).get

    case x: TaskReset ⇒
      internalAggregate.endTaskNow(x.taskId).get

    case x: TaskPriorityChangeRequested ⇒
      aggregate.changePriorityIfPrePass(
        ChangePriorityCommand.Input(
          taskId = x.taskId,
          priority = x.priority,
          whoDidIt = x.whoDidIt)).get

    case x: TaskRescueRequested ⇒
      internalAggregate.rescueSelfMiFlowTaskNow(
        taskId = x.taskId,
        outputJson = x.outputJson).get

    case x: TaskCancelRequested ⇒
      internalAggregate.cancelMiTaskNow(
        taskId = x.taskId,
        down = true,
        reason = x.reason,
        whoDidIt = x.whoDidIt,
        sourceId = x.sourceId).get

    case x: TaskCompleted ⇒
      // Completed, force-completed, cancelled and reset tasks all end the same way, through
      // `endTaskNow` on their own id.
      internalAggregate.endTaskNow(x.taskId).get

    case x: TaskForceCompleted ⇒
      internalAggregate.endTaskNow(x.taskId).get

    case x: TaskCancelled ⇒
      internalAggregate.endTaskNow(x.taskId).get
  }
}
