/*
 * An actor built for one Task keeps a timer per task id for the state that task was last seen
 * entering, and rearms it on each stream event that moves a task into a tracked state. When a
 * timer fires and the task's live context still shows the armed state, the actor calls the
 * matching callback on the task's TaskTimedOut binding, and turns a callback failure into a
 * TaskTimeoutExceptionOccurred event. For states the task marks durable, every arm, cancel and
 * satisfy is also sent through TaskInternalCommandSet, and preStart reloads those persisted
 * entries into timers. The timer map belongs to this actor and is touched only from receive,
 * preStart and postStop.
 */
package com.quamevex.valeydomain.custom

import akka.actor.Cancellable
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.Message
import com.iteration3.smile.RichThrowable
import com.iteration3.smile.TimeService
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.Task
import com.iteration3.smile.flow.TaskTimedOut
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.commandset.taskinternal.TaskInternalCommandSet
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryQuery
import com.quamevex.valeystream.stream.ResourceUnavailble
import com.quamevex.valeystream.stream.TaskAllocated
import com.quamevex.valeystream.stream.TaskCreated
import com.quamevex.valeystream.stream.TaskExecutionException
import com.quamevex.valeystream.stream.TaskExitCheckException
import com.quamevex.valeystream.stream.TaskExitCheckFailed
import com.quamevex.valeystream.stream.TaskGenericException
import com.quamevex.valeystream.stream.TaskMapException
import com.quamevex.valeystream.stream.TaskReduceException
import com.quamevex.valeystream.stream.TaskStarted
import com.quamevex.valeystream.stream.TaskTimeoutExceptionOccurred
import com.quamevex.valeystream.stream.TaskToBeAllocatedBySupervisor
import com.quamevex.valeystream.stream.TaskToBePulled
import scala.collection.mutable.{Map => MMap}
import scala.util.Failure
import scala.util.Try
import scala.util.control.NonFatal

/**
 * The cancellable is kept so that a later event for the same task, or postStop, can stop the
 * pending timer.
 */
case class TaskTimeoutTuple(taskId: Id, state: TaskState, cancellable: Cancellable)

/**
 * Carries the state the timer was armed for, so receive can drop a firing that belongs to a state
 * since replaced.
 */
case class TaskTimedOutMessage(taskId: Id, state: TaskState) extends Message

class TaskTimeoutActor(task: Task) extends SmileActor {

  /**
   * Holds at most one live timer per task id, because schedule removes any earlier entry before
   * adding a new one.
   */
  private val map: MMap[Id, TaskTimeoutTuple] = MMap.empty[Id, TaskTimeoutTuple]

  /** Cancel any pre-existing schedule in self and durable
    * versions
    */
  private def cancelExisting(taskId: Id) = {
    // Removing the entry first means a second call for the same id finds nothing and cancels
    // nothing twice.
    map.remove(taskId).foreach(tuple => {
      val TaskTimeoutTuple(_, state, cancellable) = tuple

      // Durability is judged by the old state held in the tuple, not by whatever state is being
      // armed next.
      if (task.durableTimeout(state.id)) {
        Smile.grab[TaskInternalCommandSet].cancelTimeoutNow(taskId, state.id)
      }

      if (!cancellable.isCancelled) {
        cancellable.cancel()
      }
    })

  }

  private def schedule(taskId: Id, state: TaskState) = {
    // The old timer is dropped even when the new state has no timeout, so a task moving into an
    // untimed state ends up with no timer at all.
    cancelExisting(taskId)

    if (task.timeoutPresent(state.id)) {
      val timeoutInSec = task.timeoutInSecond(state.id)

      // Arms the in-memory timer in seconds; the reload in preStart uses sendToSelfQuick with a
      // millisecond delay instead.
      val cancellable = sendToSelf(TaskTimedOutMessage(taskId, state), timeoutInSec)

      map += taskId -> TaskTimeoutTuple(taskId, state, cancellable)

      if (task.durableTimeout(state.id)) {
        // The absolute deadline is stored, so a durable entry can be rearmed after a restart; a
        // 30-second timeout is saved as now plus 30 seconds.
        val at = Smile.grab[TimeService].now.plusSeconds(timeoutInSec)

        Smile.grab[TaskInternalCommandSet].scheduleTimeoutNow(taskId, state.id, at)
      }
    }
  }

  private def satisfy(taskId: Id) = {
    // The entry is removed before the state check, so a firing always consumes its timer, whether
    // or not a callback runs.
    map.remove(taskId).foreach(tuple => {
      val TaskTimeoutTuple(tupleTaskId, state, _) = tuple

      /** Check task state again from running context
        */
      val taskContext = TaskContext.find(tupleTaskId)

      // A timer fires only if the task still sits in the state it was armed for; otherwise the
      // task moved on (or its flow ended and was cleaned up) without an event reaching this actor
      // and the timeout is stale.
      if (taskContext.exists(_.taskState == state)) {
        /** Satisfy in durable context too
          */
        if (task.durableTimeout(state.id)) {
          // The durable entry is marked satisfied before the callback runs, so a failing callback
          // does not leave it pending.
          Smile.grab[TaskInternalCommandSet].satisfyTimeoutNow(taskId, state.id)
        }

        // Eight states have callbacks; any other state falls through and does nothing.
        state match {
          case TaskState.CREATED => onCreated(taskId)
          case TaskState.TO_BE_ALLOCATED => onToBeAllocated(taskId)
          case TaskState.TO_BE_PULLED => onToBePulled(taskId)
          case TaskState.RESOURCE_UNAVAILABLE => onResourceUnavailable(taskId)
          case TaskState.ALLOCATED => onAllocated(taskId)
          case TaskState.STARTED => onStarted(taskId)
          case TaskState.EXCEPTION_Q => onExceptionQ(taskId)
          case TaskState.EXIT_Q => onExitQ(taskId)
          case _ =>
        }
      } else {
        // For a stale firing, the durable copy is cancelled rather than satisfied.
        if (task.durableTimeout(state.id)) {
          Smile.grab[TaskInternalCommandSet].cancelTimeoutNow(taskId, state.id)
        }
      }

    })
  }

  override def receive = {
    // Runs only while the message's state matches the map entry, so a timer of a replaced state
    // does nothing.
    case message: TaskTimedOutMessage => if (map.get(message.taskId).exists(_.state == message.state)) satisfy(message.taskId)
    case message: TaskCreated => schedule(message.taskId, TaskState.CREATED)
    case message: TaskToBeAllocatedBySupervisor => schedule(message.taskId, TaskState.TO_BE_ALLOCATED)
    case message: TaskToBePulled => schedule(message.taskId, TaskState.TO_BE_PULLED)
    case message: ResourceUnavailble => schedule(message.taskId, TaskState.RESOURCE_UNAVAILABLE)
    case message: TaskAllocated => schedule(message.taskId, TaskState.ALLOCATED)
    case message: TaskStarted => schedule(message.taskId, TaskState.STARTED)
    // All five exception events arm EXCEPTION_Q, so each new one replaces the running EXCEPTION_Q
    // timer and restarts its full timeout.
    case message: TaskExecutionException => schedule(message.taskId, TaskState.EXCEPTION_Q)
    case message: TaskExitCheckException => schedule(message.taskId, TaskState.EXCEPTION_Q)
    case message: TaskMapException => schedule(message.taskId, TaskState.EXCEPTION_Q)
    case message: TaskReduceException => schedule(message.taskId, TaskState.EXCEPTION_Q)
    case message: TaskGenericException => schedule(message.taskId, TaskState.EXCEPTION_Q)
    // Events not listed here match no case and are passed on as unhandled by the actor.
    case message: TaskExitCheckFailed => schedule(message.taskId, TaskState.EXIT_Q)

  }

  def getTaskTimedOut: TaskTimedOut = {
    // The binding is looked up by the task's fqName on every timeout, not cached.
    Smile.grabWithNamedAnnotated[TaskTimedOut](task.fqName)
  }

  private def onCreated(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    // Only the callback runs inside Try; the context and binding lookups above it run outside it.
    val t = Try(timedOut.created(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.CREATED)
    }
  }

  private def onToBeAllocated(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.toBeAllocated(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.TO_BE_ALLOCATED)
    }
  }

  private def onToBePulled(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.toBePulled(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.TO_BE_PULLED)
    }
  }

  private def onResourceUnavailable(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.resourceUnavailable(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.RESOURCE_UNAVAILABLE)
    }
  }

  private def onAllocated(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.allocated(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.ALLOCATED)
    }
  }

  private def onStarted(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.started(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.STARTED)
    }
  }

  private def onExceptionQ(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.exceptionQ(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.EXCEPTION_Q)
    }
  }

  private def onExitQ(taskId: Id) = {
    val taskContext = TaskContext(taskId)

    val timedOut = getTaskTimedOut

    val input = taskContext.input

    val t = Try(timedOut.exitQ(taskId, input))
    if (t.isFailure) {
      handleException(t, taskId, TaskState.EXIT_Q)
    }
  }

  /** Record a non-fatal failure of a timeout callback as a stream event
    */
  private def handleException(t: Try[Unit], taskId: Id, state: TaskState): Unit = {
    t match {
      // Only non-fatal causes are reported; any other Try value matches the final case and is
      // ignored.
      case Failure(NonFatal(cause)) => {
        val taskContextOpt: Option[TaskContext] = Try(TaskContext(taskId)).toOption
        taskContextOpt match {
          // Without a task context there is no flowId to put on the event, so the original cause
          // is rethrown from the actor.
          case None => throw cause
          case Some(taskContext) => {
            // Records the cause's class name, message and stack trace, together with the state
            // whose timeout ran.
            ValeyStreamEventHandler.appendAndApplyEvent(TaskTimeoutExceptionOccurred(flowId = taskContext.flowId,
              taskId = taskId,
              taskFqName = task.fqName,
              state = state.id,
              exceptionType = cause.getClass.getName,
              summary = cause.getMessage,
              details = cause.stackTraceString))
          }
        }
      }
      case _ =>
    }
  }

  /** Reschedule in self all persisted timeouts of this task anytime this actor starts
    */
  override def preStart() = {
    // Time is read once, so every reloaded row's delay is measured from the same instant.
    val now = Smile.grab[TimeService].now

    TaskTimeoutEntryQuery()
      .fqTaskName.is(task.fqName)
      .find
      .foreach(row => {
        val inMs = row.timeout.afterInMs(now)

        // Timers are rebuilt only from persisted entries, so only durable timeouts survive a
        // restart of this actor.
        val cancellable = sendToSelfQuick(TaskTimedOutMessage(row.taskEntry_oid, row.taskState), inMs)

        // Putting the rows in the map lets receive accept their firings, because receive ignores
        // any message without a matching entry.
        map += row.taskEntry_oid -> TaskTimeoutTuple(row.taskEntry_oid, row.taskState, cancellable)
      })
  }

  /**
    * Cancel all pending timeouts
    */
  override def postStop() = {
    // Only in-memory timers are stopped here; durable entries are not cancelled, which leaves them
    // for preStart to reload on the next start.
    map.values
      .map(tuple => tuple.cancellable)
      .foreach(cancellable => {
        if (!cancellable.isCancelled) {
          cancellable.cancel()
        }
      })
  }

}
