/*
 * An actor that passes task lifecycle events from the stream to a TaskStateListener looked up by
 * the task's fqName. receive maps each event type to a private handler. The handler builds a
 * TaskContext for the event's taskId, reads its input and calls the matching listener callback
 * inside a Try. A failed callback goes to handleException, which appends a
 * TaskListenerExceptionOccurred event through ValeyStreamEventHandler, or rethrows if the context
 * cannot be built again. The actor keeps no state between messages other than the task it was
 * created with.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile.grabWithNamedAnnotated
import com.iteration3.smile.Id
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.{Task, TaskStateListener}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeystream.stream._

import scala.util.control.NonFatal
import scala.util.{Failure, Try}

class TaskListenerActor(task: Task) extends SmileActor {
  import com.iteration3.smile._

  /**
   * The listener is looked up again on every call, using task.fqName as the name. Handlers call
   * this outside their Try, so a failed lookup is not routed to handleException.
   */
  def getTaskStateListener: TaskStateListener = {
    grabWithNamedAnnotated[TaskStateListener](task.fqName)
  }

  /**
   * Each case passes the event's simple class name as the event string, so a TaskStarted message
   * reaches the listener as "TaskStarted".
   */
  override def receive: Receive = {
    case created: TaskCreated =>
      onCreated(created.taskId, created.getClass.getSimpleName)

    case toBeAllocated: TaskToBeAllocatedBySupervisor =>
      onToBeAllocated(toBeAllocated.taskId, toBeAllocated.getClass.getSimpleName)

    case pulled: TaskToBePulled =>
      onToBePulled(pulled.taskId, pulled.getClass.getSimpleName)
    case unavailable: ResourceUnavailble =>
      onResourceUnavailable(unavailable.taskId, unavailable.getClass.getSimpleName)

    case allocated: TaskAllocated =>
      onAllocated(allocated.taskId, allocated.getClass.getSimpleName)
    case started: TaskStarted =>
      onStarted(started.taskId, started.getClass.getSimpleName)

  /** exception occurs on Q **/
    case e: TaskExecutionException =>
      // All five exception event types share onExceptionQ, so the listener can tell them apart
      // only by the event name string.
      onExceptionQ(e.taskId, e.getClass.getSimpleName)
    case e: TaskExitCheckException =>
      onExceptionQ(e.taskId, e.getClass.getSimpleName)
    case e: TaskMapException =>
      onExceptionQ(e.taskId, e.getClass.getSimpleName)
    case e: TaskReduceException =>
      onExceptionQ(e.taskId, e.getClass.getSimpleName)
    case e: TaskGenericException =>
      onExceptionQ(e.taskId, e.getClass.getSimpleName)

  /** exit check failed on Q **/
    case failed: TaskExitCheckFailed =>
      onExitQ(failed.taskId, failed.getClass.getSimpleName)

  /** task completed or cancelled **/
    case completed: TaskCompleted =>
      onComplete(completed.taskId, completed.getClass.getSimpleName)
    // Forced completion is reported through the same onComplete callback as normal completion;
    // only the event name differs.
    case completed: TaskForceCompleted =>
      onComplete(completed.taskId, completed.getClass.getSimpleName)
    case cancelled: TaskCancelled =>
      onCancel(cancelled.taskId, cancelled.getClass.getSimpleName)

    case completed: ChildTaskCompleted =>
      // Child task events reuse the parent callbacks with the child event's taskId, so
      // "ChildTaskCompleted" and "TaskCompleted" both reach onComplete.
      onComplete(completed.taskId, completed.getClass.getSimpleName)
    case completed: ChildTaskForceCompleted =>
      onComplete(completed.taskId, completed.getClass.getSimpleName)
    case cancelled: ChildTaskCancelled =>
      onCancel(cancelled.taskId, cancelled.getClass.getSimpleName)
      
  }

  /**
   * Every handler follows this pattern. The context, the listener and the input are obtained
   * unguarded, and only the listener call itself is wrapped in Try.
   */
  private def onCreated(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onCreated(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onCreated", event)
  }

  private def onToBeAllocated(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onToBeAllocated(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onToBeAllocated", event)
  }

  private def onToBePulled(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onToBePulled(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onToBePulled", event)
  }

  private def onResourceUnavailable(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onResourceUnavailable(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onResourceUnavailable", event)
  }

  private def onAllocated(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onAllocated(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onAllocated", event)
  }

  private def onStarted(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onStarted(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onStarted", event)
  }

  private def onExceptionQ(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onExceptionQ(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onExceptionQ", event)
  }

  private def onExitQ(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onExitQ(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onExitQ", event)
  }

  private def onCancel(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onCancel(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onCancel", event)
  }

  private def onComplete(taskId: Id, event: String): Unit = {
    val taskContext = TaskContext(taskId)
    val stateListener: TaskStateListener = getTaskStateListener
    val input = taskContext.input
    val t = Try(stateListener.onComplete(taskId, input, event))
    if (t.isFailure)
      handleException(t, taskId, "onComplete", event)
  }

  /**
   * Try captures only non-fatal throwables, so the first case covers every failure a handler
   * passes in. A Success reaches the empty default case and nothing happens.
   */
  private def handleException(t: Try[Unit], taskId: Id, on: String, eventName: String): Unit = {
    t match {
      case Failure(NonFatal(exc)) =>
        // The context is built again inside a Try. If that also fails, the original listener
        // exception is rethrown and propagates out of receive instead of being recorded.
        Try(TaskContext(taskId)).toOption match {
          case Some(taskContext) =>
            // For example, if onStarted throws an IllegalStateException while handling
            // TaskStarted, the recorded event has on="onStarted" and eventName="TaskStarted". It
            // also carries the exception's class name, message and stack trace string, the flowId
            // and task.fqName.
            ValeyStreamEventHandler.appendAndApplyEvent(new TaskListenerExceptionOccurred(taskContext.flowId, taskId, task.fqName, on, eventName, exc.getClass.getName, exc.getMessage, exc.stackTraceString))

          case None =>
            throw exc
        }
      case _ =>
    }
  }

}
