/*
 * Moves the given flow task's instances through their lifecycle by turning each task event into
 * the next command on the task aggregates: create, start, deferred run, and end after cancel,
 * complete or reset. Waiting is done with Check messages the actor schedules to itself. Their
 * cancellable handles are kept per task id, so a newer deferral, a proceed request or a stop can
 * cancel the pending one. On start, stored deferred entries for this task's fqName are loaded and
 * scheduled again.
 */
package com.quamevex.valeydomain.custom

import akka.actor.Cancellable
import com.iteration3.Smile
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.Task
import com.iteration3.smile.{Id, TimeService, RichThrowable}
import com.quamevex.valey.enums.TaskType
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.commandset.taskinternal.{CreateTaskCommand, DoDeferredTaskCommand, TaskInternalCommandSet, ResetAndDownCommand}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler._
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.deferredentry.DeferredEntryQuery
import com.quamevex.valeystream.stream._

import scala.collection.mutable
import scala.util.Try
import scala.util.control.NonFatal

object DeferredTaskActor {

  /**
   * Timer message the actor sends to itself. Being a TaskEventTag, it goes through meReceive and
   * its failure handling, and counter is raised by one before the next deferred run.
   */
  case class Check(taskId: Id,
                   check: Boolean,
                   counter: Int) extends TaskEventTag

}

class DeferredTaskActor(task: Task) extends SmileActor
  with ProceedCommand.ActorFragment
  with StallCommand.ActorFragment
  with ReleaseCommand.ActorFragment
  with ReleaseOneCommand.ActorFragment
  with AddTagCommand.ActorFragment
  with RemoveTagCommand.ActorFragment
  with RemoveTagValueCommand.ActorFragment
  with CancelIfPossibleCommand.ActorFragment
  with CompleteIfPossibleCommand.ActorFragment
  with ResetAndDownCommand.ActorFragment {

  import DeferredTaskActor._

  private def internalAggregate = Smile.grab[TaskInternalCommandSet]

  private def aggregate = Smile.grab[TaskCommandSet]

  private val repo = Smile.grab[FlowRepo]

  /**
   * Pending timer per task id. Because the map is keyed by id, a new schedule for a task replaces
   * the entry for the old one.
   */
  private val taskIdCancellableMap = mutable.Map.empty[Id, Cancellable]

  def receive: Receive = {
    // Only tags that meReceive handles take this guarded path; other tags fall through to the
    // command cases below.
    case tag: TaskEventTag if meReceive.isDefinedAt(tag) =>
      try {
        meReceive(tag)
      } catch {
        case NonFatal(exc) =>
          // record the failure against the task when its context can be loaded, otherwise rethrow
          Try(TaskContext(tag.taskId)).toOption match {
            case Some(taskContext) =>
              // The failure is stored as an event on the task, with the NOP type id, the failing
              // message's class and the exception's class, message and stack trace, instead of
              // stopping the actor.
              appendAndApplyEvent(TaskGenericException(
                taskContext.flowId,
                tag.taskId,
                s"${task.fqName}",
                TaskType.NOP.id,
                tag.getClass.getName,
                exc.getClass.getName,
                exc.getMessage,
                exc.stackTraceString))
            case None =>
              throw exc
          }
      }

    // Commands from the mixed-in fragments go to act outside the try, so their failures are not
    // turned into task exception events.
    case m: ProceedCommand.QMessage => act(m)
    case m: CancelIfPossibleCommand.QMessage => act(m)
    case m: CompleteIfPossibleCommand.QMessage => act(m)
    case m: ResetAndDownCommand.QMessage => act(m)
    case m: AddTagCommand.QMessage => act(m)
    case m: RemoveTagCommand.QMessage => act(m)
    case m: RemoveTagValueCommand.QMessage => act(m)
    case m: StallCommand.QMessage => act(m)
    case m: ReleaseCommand.QMessage => act(m)
    case m: ReleaseOneCommand.QMessage => act(m)
  }

  def meReceive: Receive = {
    case requested: TaskCreateRequested =>
      val input = CreateTaskCommand.Input(requested.fqFlowName, requested.flowId, requested.taskId, requested.index, requested.taskName, TaskType.NOP.id, requested.priority, requested.inputData, requested.parentTaskId, requested.source)
      // get rethrows a failed Try, so the catch in receive records it.
      internalAggregate.createTaskNow(input).get

    case created: TaskCreated =>
      // Comments saved for this flow and task name before the task existed are added first, each
      // only if its prepass allows.
      repo.getFutureComments(created.flowId, created.taskName).foreach { case (userName, comment) =>
        aggregate.addCommentIfPrePass(AddCommentCommand.Input(created.taskId, comment, userName))
      }
      aggregate.startNow(created.taskId).get

    case started: TaskStarted =>
      internalAggregate.doDeferredTaskIfPrePass(DoDeferredTaskCommand.Input(started.taskId, check = true))

    case deferred: TaskDeferred =>
      // Delay in milliseconds from now until the deferred time; a till 5000 ms ahead schedules the
      // Check 5000 ms later.
      val inMs = deferred.till.afterInMs(Smile.grab[TimeService].now)

      val cancellable = sendToSelfQuick(Check(deferred.taskId, deferred.checkAgain, deferred.counter), inMs)

      // The old timer is cancelled after the new one is scheduled, so a repeated TaskDeferred
      // leaves only the latest Check pending.
      taskIdCancellableMap.remove(deferred.taskId).foreach(_.cancel)
      taskIdCancellableMap += (deferred.taskId -> cancellable)

    case Check(taskId, check, counter) =>
      // This timer has fired, so its entry is dropped; a counter of 2 reaches the next deferred
      // run as 3.
      taskIdCancellableMap.remove(taskId)

      internalAggregate.doDeferredTaskNow(taskId, check, Some(counter + 1)).get

    case requested: TaskCancelRequested =>
      internalAggregate.cancelLeafTaskNow(requested.taskId, requested.reason, requested.whoDidIt, requested.sourceId).get

    case cancelled: TaskCancelled =>
      internalAggregate.endTaskNow(cancelled.taskId).get

    case completed: TaskCompleted =>
      internalAggregate.endTaskNow(completed.taskId).get

    case internal: TaskResetRequestedInternal =>
      internalAggregate.resetAndDownNow(internal.taskId, internal.sourceFlowId).get

    case reset: TaskReset =>
      internalAggregate.endTaskNow(reset.taskId).get

    case requested: TaskProceedRequested =>
      // Proceeding skips the wait: the pending Check is cancelled and the deferred work runs now
      // with check = false.
      taskIdCancellableMap.remove(requested.taskId).foreach(_.cancel)
      internalAggregate.doDeferredTaskNow(requested.taskId, check = false).get
  }

  override def preStart(): Unit = {
    val now = Smile.grab[TimeService].now

    DeferredEntryQuery().fqTaskName.is(task.fqName).lazyFind.foreach { row =>

      val inMs = row.timestamp.afterInMs(now)

      val cancellable = sendToSelfQuick(Check(row.taskId, row.checkAgain, row.counter), inMs)

      taskIdCancellableMap += (row.taskId -> cancellable)
    }
  }

  override def postStop(): Unit = {
    // Pending Checks are cancelled so that none is sent to the stopped actor.
    taskIdCancellableMap.values.foreach(_.cancel)
  }

}
