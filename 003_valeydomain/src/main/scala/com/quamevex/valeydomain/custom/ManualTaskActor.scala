/*
 * Runs one manual task definition as an Akka actor. User-facing command messages go to act, and
 * task lifecycle events go to meReceive, which answers each event by issuing internal commands
 * such as create, allocate, cancel, reset or end. receive guards meReceive so that any non-fatal
 * failure becomes a TaskGenericException event instead. If the task's distribution is system or
 * custom, preStart starts a self-renewing Schedule loop that retries allocation of tasks stuck in
 * RESOURCE_UNAVAILABLE, and postStop cancels whichever timer is still pending.
 */
package com.quamevex.valeydomain.custom

import akka.actor.Cancellable
import com.iteration3.Smile
import com.iteration3.smile.{Id, _}
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.Task
import com.quamevex.valey.enums.{TaskState, TaskType}
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.commandset.taskinternal.{CreateTaskCommand, TaskInternalCommandSet, ResetAndDownCommand}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeystream.stream._

import scala.util.control.NonFatal

class ManualTaskActor(task: Task) extends SmileActor
  with StartCommand.ActorFragment
  with CompleteCommand.ActorFragment
  with AddCommentCommand.ActorFragment
  with ForceCompleteCommand.ActorFragment
  with SaveCommand.ActorFragment
  with ChangePriorityCommand.ActorFragment
  with AddTagCommand.ActorFragment
  with RemoveTagCommand.ActorFragment
  with RemoveTagValueCommand.ActorFragment
  with RescueCommand.ActorFragment
  with SaveAndCompleteCommand.ActorFragment
  with StallCommand.ActorFragment
  with ReleaseCommand.ActorFragment
  with ReleaseOneCommand.ActorFragment
  with AssignCommand.ActorFragment
  with ReassignCommand.ActorFragment
  with DeallocateCommand.ActorFragment
  with SuspendCommand.ActorFragment
  with ResumeCommand.ActorFragment
  with CancelCommand.ActorFragment
  with RecheckCommand.ActorFragment
  with CancelIfPossibleCommand.ActorFragment
  with PullForTeamCommand.ActorFragment
  with PullCommand.ActorFragment
  with StartNextCommand.ActorFragment
  with NextInlineCommand.ActorFragment
  with NextInlineForTeamCommand.ActorFragment
  with RaiseExceptionCommand.ActorFragment
  with PullTaskCommand.ActorFragment
  with CompleteIfPossibleCommand.ActorFragment
  with ResetAndDownCommand.ActorFragment
{

  /**
   * Holds the timer for the next Schedule message so postStop can cancel it. It is replaced on
   * every pass and stays None when couldGoToRU is false.
   */
  private var scheduleCancellable: Option[Cancellable]=None
  private val repo = Smile.grab[FlowRepo]
  /**
   * The .get makes construction fail when the task is not a manual task.
   */
  private val manualTask=task.ifManualTask.get
  /**
   * These are defs, so the lookup runs on each use rather than once when the actor is built.
   */
  private def internalCommandSet=Smile.grab[TaskInternalCommandSet]
  private def commandSet=Smile.grab[TaskCommandSet]

  /**
   * Decides whether preStart starts the retry loop. The .get calls make construction fail when the
   * manual task has no distribution.
   */
  private val couldGoToRU=manualTask.distribution.get.system || manualTask.distribution.get.custom

  /**
   * Records the failure as an event on the task's flow, which is looked up through TaskContext.
   * The event keeps the class name of the triggering message along with the exception's class,
   * message and stack trace.
   */
  def reportGenericException(exc:Throwable, taskId: Id, message:Any): Unit = {
    val taskContext=TaskContext(taskId)
    ValeyStreamEventHandler.appendAndApplyEvent(
      TaskGenericException(
        flowId = taskContext.flowId,
        taskId = taskId,
        taskType = TaskType.MANUAL.id,
        fqTaskName = task.fqName + "",
        messageType = message.getClass.getName,
        exceptionType = exc.getClass.getName,
        summary = exc.getMessage,
        details = exc.stackTraceString,
      )
    )
  }

  def receive: Receive = {
    case Schedule => schedule()

    // The guard matches only tags that meReceive handles. Any other tag falls through to the
    // command cases below and is unhandled if none of them match.
    case tag: TaskEventTag if meReceive.isDefinedAt(tag) =>
      //most probably an internal command was issued, and it threw an exception
      try{
        meReceive(tag)
      }
      catch{
        // The .get calls in meReceive throw when an internal command fails, and those failures
        // land here. NonFatal lets fatal errors escape.
        case NonFatal(exc) =>
          reportGenericException(exc, tag.taskId, tag)
      }

    case cmdMessage:PullForTeamCommand.QMessage => act(cmdMessage)
    case cmdMessage:PullCommand.QMessage => act(cmdMessage)
    case cmdMessage:StartNextCommand.QMessage => act(cmdMessage)
    case cmdMessage:NextInlineCommand.QMessage => act(cmdMessage)
    case cmdMessage:NextInlineForTeamCommand.QMessage => act(cmdMessage)
    case cmdMessage:PullTaskCommand.QMessage => act(cmdMessage)

    case cmdMessage:CompleteCommand.QMessage => act(cmdMessage)
    case cmdMessage:RaiseExceptionCommand.QMessage => act(cmdMessage)
    case cmdMessage:ChangePriorityCommand.QMessage => act(cmdMessage)
    case cmdMessage:CancelCommand.QMessage => act(cmdMessage)
    case cmdMessage:ForceCompleteCommand.QMessage => act(cmdMessage)
    case cmdMessage:AddCommentCommand.QMessage => act(cmdMessage)
    case cmdMessage:RescueCommand.QMessage => act(cmdMessage)
    case cmdMessage:AssignCommand.QMessage => act(cmdMessage)
    case cmdMessage:ReassignCommand.QMessage => act(cmdMessage)
    case cmdMessage:DeallocateCommand.QMessage => act(cmdMessage)
    case cmdMessage:SuspendCommand.QMessage => act(cmdMessage)
    case cmdMessage:ResumeCommand.QMessage => act(cmdMessage)
    case cmdMessage:StartCommand.QMessage => act(cmdMessage)
    case cmdMessage:SaveCommand.QMessage => act(cmdMessage)
    case cmdMessage:SaveAndCompleteCommand.QMessage => act(cmdMessage)
    case cmdMessage:RecheckCommand.QMessage => act(cmdMessage)
    case cmdMessage:CancelIfPossibleCommand.QMessage => act(cmdMessage)
    case cmdMessage:CompleteIfPossibleCommand.QMessage => act(cmdMessage)
    case cmdMessage:ResetAndDownCommand.QMessage => act(cmdMessage)
    case cmdMessage:AddTagCommand.QMessage => act(cmdMessage)
    case cmdMessage:RemoveTagCommand.QMessage => act(cmdMessage)
    case cmdMessage:RemoveTagValueCommand.QMessage => act(cmdMessage)
    case cmdMessage:StallCommand.QMessage => act(cmdMessage)
    case cmdMessage:ReleaseCommand.QMessage => act(cmdMessage)
    case cmdMessage:ReleaseOneCommand.QMessage => act(cmdMessage)

  }

  /**
   * Maps each lifecycle event to an internal command. A creation request creates the task, while
   * creation and deallocation both lead to allocation. Completion, force completion, cancellation,
   * reset and their child variants all end the task.
   */
  def meReceive: Receive = {
    case evt:TaskCreateRequested =>
      internalCommandSet.createTaskNow(CreateTaskCommand.Input(
        fqFlowName = evt.fqFlowName,
        flowId = evt.flowId,
        taskId=evt.taskId,
        index=evt.index,
        taskName=evt.taskName,
        taskType= TaskType.MANUAL.id,
        priority=evt.priority,
        inputData=evt.inputData,
        parentTaskId=evt.parentTaskId,
        source =evt.source
      )).get
    case evt:TaskCreated =>
      // Comments stored ahead of time for this task name are replayed before allocation. Their
      // results are ignored, unlike allocateTaskNow, whose .get throws into receive's handler.
      repo.getFutureComments(evt.flowId, evt.taskName).foreach { case (userName, comment) => commandSet.addCommentIfPrePass(AddCommentCommand.Input(
        taskId=evt.taskId, comment = comment, userName=userName)) }
      internalCommandSet.allocateTaskNow(evt.taskId).get

    case evt:TaskDeallocated =>
      internalCommandSet.allocateTaskNow(evt.taskId).get


    case evt:TaskCancelRequested =>
      internalCommandSet.cancelLeafTaskNow(taskId = evt.taskId,
        reason = evt.reason,
        whoDidIt = evt.whoDidIt, sourceId =evt.sourceId).get
    case evt:TaskPriorityChangeRequested =>
      // Here the pre-pass variant is used instead of an internal command, so the priority change
      // goes through the normal command checks.
      commandSet.changePriorityIfPrePass(ChangePriorityCommand.Input(taskId=evt.taskId, priority = evt.priority, whoDidIt=evt.whoDidIt)).get
    case evt:TaskRescueRequested => internalCommandSet.rescueProcessorTaskNow(taskId=evt.taskId, outputJson = evt.outputJson).get
    case evt:TaskCompleted => internalCommandSet.endTaskNow(evt.taskId).get
    case evt:TaskForceCompleted => internalCommandSet.endTaskNow(evt.taskId).get
    case evt:TaskCancelled => internalCommandSet.endTaskNow(evt.taskId).get
    case evt:TaskResetRequestedInternal => internalCommandSet.resetAndDownNow(taskId=evt.taskId, sourceFlowId = evt.sourceFlowId).get
    case evt:TaskReset => internalCommandSet.endTaskNow(evt.taskId).get
    case evt:ChildTaskCompleted =>  internalCommandSet.endTaskNow(evt.taskId).get
    case evt:ChildTaskForceCompleted =>  internalCommandSet.endTaskNow(taskId = evt.taskId).get
    case evt:ChildTaskCancelled => internalCommandSet.endTaskNow(evt.taskId).get

  }

  /**
   * Runs one retry pass of at most 10 stuck tasks and then books the next pass. For example, 25
   * tasks stuck in RESOURCE_UNAVAILABLE are retried over three passes: 10, 10, then 5.
   */
  private def schedule(): Unit = {
    //look for RUs, pick some and resurrect
    //call allocateTaskNow for those ids

    val ruTaskIds = repo.getTaskIdListByState(task.flow.fqName, task.name, TaskState.RESOURCE_UNAVAILABLE, 10)
    // Results are not unwrapped with .get, so one failed allocation neither stops the rest nor
    // prevents rescheduling.
    ruTaskIds foreach(taskId => internalCommandSet.allocateTaskNow(taskId))
    // Rescheduling at the end of every pass is what keeps the loop alive. The 3 * 60 delay is in
    // whatever unit sendToSelf uses.
    scheduleCancellable = sendToSelf(Schedule, 3 * 60).option
  }

  override def preStart(): Unit = {
    if(couldGoToRU) {
      // The first pass comes after a short delay of 10, well before the regular 3 * 60 interval.
      scheduleCancellable = sendToSelf(Schedule, 10).option
    }
  }

  override def postStop(): Unit = {
    // Timers that are already cancelled are skipped, so only a pending Schedule is cancelled.
    scheduleCancellable.filterNot(_.isCancelled) foreach(_.cancel())
  }
}

/**
 * Message the actor sends to itself to trigger a retry pass.
 */
case object Schedule
