/*
 * Defines the handler contract for the valey event stream and the one method that routes a generic
 * stream Event to a typed handle overload. Group, FlowGroup and TaskGroup declare the callbacks:
 * one handle overload per concrete event type, plus an exception hook. Handler mixes these into a
 * DomainStreamHandler. handleGeneric matches the incoming event, calls the overload for its
 * runtime type inside a Try, and turns the outcome into a Boolean, sending any non-fatal failure
 * to handleException first. Concrete handlers only implement the overloads; the match here decides
 * which of them ever runs.
 */
package com.quamevex.valeydomain.eventhandler.valeystream

import scala.util.{ Failure, Success, Try }

import com.iteration3.smile.stream.Event
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.EventContext
import com.iteration3.smile.stream.PastEvent
import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._

/**
 * Namespace object only; it holds the traits and no state of its own.
 */
object ValeyStream {
  // handler contracts, implemented by the *ValeyStreamEventHandlerCode objects
  trait Group {
    /**
     * Called by handleGeneric after a typed handle call throws a non-fatal exception, with the
     * original event and context. It runs outside the Try, so anything it throws escapes
     * handleGeneric.
     */
    def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): Unit
  }
  /**
   * Callbacks for flow-level events. Each overload is chosen statically by the event's type, so a
   * new event type needs both an overload here and a matching case in handleGeneric, or it is
   * never called.
   */
  trait FlowGroup {
    def handle(event: FlowCreated, context: EventContext): Unit
    def handle(event: FlowStallAllNetSet, context: EventContext): Unit
    def handle(event: FlowStallAllNetUnset, context: EventContext): Unit
    def handle(event: FlowStallNetSet, context: EventContext): Unit
    def handle(event: FlowStallNetUnset, context: EventContext): Unit
    def handle(event: FlowDefaultNetSet, context: EventContext): Unit
    def handle(event: FlowDefaultNetUnset, context: EventContext): Unit
    def handle(event: FlowStalled, context: EventContext): Unit
    def handle(event: FlowTagAdded, context: EventContext): Unit
    def handle(event: FlowTagRemoved, context: EventContext): Unit
    /**
     * CommentAddedToTaskLater is declared in this group, not in TaskGroup, so implementations
     * handle it alongside the flow events.
     */
    def handle(event: CommentAddedToTaskLater, context: EventContext): Unit
    def handle(event: FlowTagValueRemoved, context: EventContext): Unit
    def handle(event: OutboundConnectorEnabled, context: EventContext): Unit
    def handle(event: FlowCompleted, context: EventContext): Unit
    def handle(event: FlowDocumentUpdated, context: EventContext): Unit
    def handle(event: FlowPendingCancelled, context: EventContext): Unit
    def handle(event: FlowCancelled, context: EventContext): Unit
    def handle(event: ChildFlowCancelled, context: EventContext): Unit
    def handle(event: ChildFlowCompleted, context: EventContext): Unit
    def handle(event: FlowExitCheckFailed, context: EventContext): Unit
    def handle(event: FlowExitCheckException, context: EventContext): Unit
    def handle(event: FlowConnectorException, context: EventContext): Unit
    def handle(event: FlowGenericException, context: EventContext): Unit
    def handle(event: FlowForceCompleted, context: EventContext): Unit
    def handle(event: ChildFlowForceCompleted, context: EventContext): Unit
    def handle(event: FlowPriorityChanged, context: EventContext): Unit
    def handle(event: FlowTaskInputCreationException, context: EventContext): Unit
    /**
     * TaskCreationException also sits in the flow group, despite its task-style name.
     */
    def handle(event: TaskCreationException, context: EventContext): Unit
    def handle(event: FlowConnectorFired, context: EventContext): Unit
    def handle(event: FlowTimeoutScheduled, context: EventContext): Unit
    def handle(event: FlowTimeoutCancelled, context: EventContext): Unit
    def handle(event: FlowTimeoutSatisfied, context: EventContext): Unit
    def handle(event: FlowReset, context: EventContext): Unit
    def handle(event: FlowResetLinked, context: EventContext): Unit
    def handle(event: FlowEnded, context: EventContext): Unit
    def handle(event: BBTaskCreatedRecorded, context: EventContext): Unit
    def handle(event: BBTaskCompletedRecorded, context: EventContext): Unit
    def handle(event: BBTaskCancelledRecorded, context: EventContext): Unit
    def handle(event: BBConditionsExecuted, context: EventContext): Unit
  }
  /**
   * Callbacks for task-level events, under the same rule as FlowGroup: each overload is reached
   * only through its case in handleGeneric.
   */
  trait TaskGroup {
    def handle(event: TaskCreated, context: EventContext): Unit
    def handle(event: TaskStallSet, context: EventContext): Unit
    def handle(event: TaskStallUnset, context: EventContext): Unit
    def handle(event: TaskStalled, context: EventContext): Unit
    def handle(event: TaskChildFlowNetSet, context: EventContext): Unit
    def handle(event: TaskChildFlowNetUnset, context: EventContext): Unit
    def handle(event: TaskTagAdded, context: EventContext): Unit
    def handle(event: TaskTagRemoved, context: EventContext): Unit
    def handle(event: TaskTagValueRemoved, context: EventContext): Unit
    def handle(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit
    def handle(event: TaskToBePulled, context: EventContext): Unit
    def handle(event: TaskAllocated, context: EventContext): Unit
    def handle(event: ResourceUnavailble, context: EventContext): Unit
    def handle(event: TaskStarted, context: EventContext): Unit
    def handle(event: TaskOutputSaved, context: EventContext): Unit
    def handle(event: TaskExecutionException, context: EventContext): Unit
    def handle(event: TaskExitCheckFailed, context: EventContext): Unit
    def handle(event: TaskCompleted, context: EventContext): Unit
    def handle(event: ChildTaskCompleted, context: EventContext): Unit
    def handle(event: TaskPendingCancelled, context: EventContext): Unit
    def handle(event: TaskCancelled, context: EventContext): Unit
    def handle(event: ChildTaskCancelled, context: EventContext): Unit
    def handle(event: TaskExitCheckException, context: EventContext): Unit
    def handle(event: TaskMapException, context: EventContext): Unit
    def handle(event: TaskReduceException, context: EventContext): Unit
    def handle(event: TaskGenericException, context: EventContext): Unit
    def handle(event: TaskForceCompleted, context: EventContext): Unit
    def handle(event: ChildTaskForceCompleted, context: EventContext): Unit
    def handle(event: TaskPriorityChanged, context: EventContext): Unit
    def handle(event: TaskSuspended, context: EventContext): Unit
    def handle(event: TaskResumed, context: EventContext): Unit
    def handle(event: TaskDeallocated, context: EventContext): Unit
    def handle(event: TaskReassigned, context: EventContext): Unit
    def handle(event: TaskDeferred, context: EventContext): Unit
    def handle(event: TaskTimeoutScheduled, context: EventContext): Unit
    def handle(event: TaskTimeoutCancelled, context: EventContext): Unit
    def handle(event: TaskTimeoutSatisfied, context: EventContext): Unit
    def handle(event: TaskReset, context: EventContext): Unit
  }

  /**
   * Combines the exception hook and both callback groups with DomainStreamHandler. A concrete
   * object must implement every overload and handleException, since none has a default body here.
   */
  trait Handler extends DomainStreamHandler with Group with FlowGroup with TaskGroup {
    /**
     * Lazy, so the ValeyStreamWriter reference is taken on first access rather than when a handler
     * is created.
     */
    lazy val streamWriter = ValeyStreamWriter

    /**
     * Returns true when the event was handled or ignored, and false when a typed handler threw a
     * non-fatal exception. Fatal errors are not caught by Try and propagate to the caller.
     */
    def handleGeneric(event: Event, context: EventContext, actorController: SmileActorController): Boolean = {
      // Each case binds e with its narrowed type, so handle(e, context) resolves at compile time
      // to the overload for that exact class. Cases are tried top to bottom and the first match
      // wins, so if one event class ever extends another, the more specific case must stay above
      // it.
      Try(event match {
        // Flow events, in the same order as the FlowGroup declarations.
        case e: FlowCreated => handle(e, context)
        case e: FlowStallAllNetSet => handle(e, context)
        case e: FlowStallAllNetUnset => handle(e, context)
        case e: FlowStallNetSet => handle(e, context)
        case e: FlowStallNetUnset => handle(e, context)
        case e: FlowDefaultNetSet => handle(e, context)
        case e: FlowDefaultNetUnset => handle(e, context)
        case e: FlowStalled => handle(e, context)
        case e: FlowTagAdded => handle(e, context)
        case e: FlowTagRemoved => handle(e, context)
        case e: CommentAddedToTaskLater => handle(e, context)
        case e: FlowTagValueRemoved => handle(e, context)
        case e: OutboundConnectorEnabled => handle(e, context)
        case e: FlowCompleted => handle(e, context)
        case e: FlowDocumentUpdated => handle(e, context)
        case e: FlowPendingCancelled => handle(e, context)
        case e: FlowCancelled => handle(e, context)
        case e: ChildFlowCancelled => handle(e, context)
        case e: ChildFlowCompleted => handle(e, context)
        case e: FlowExitCheckFailed => handle(e, context)
        case e: FlowExitCheckException => handle(e, context)
        case e: FlowConnectorException => handle(e, context)
        case e: FlowGenericException => handle(e, context)
        case e: FlowForceCompleted => handle(e, context)
        case e: ChildFlowForceCompleted => handle(e, context)
        case e: FlowPriorityChanged => handle(e, context)
        case e: FlowTaskInputCreationException => handle(e, context)
        case e: TaskCreationException => handle(e, context)
        case e: FlowConnectorFired => handle(e, context)
        case e: FlowTimeoutScheduled => handle(e, context)
        case e: FlowTimeoutCancelled => handle(e, context)
        case e: FlowTimeoutSatisfied => handle(e, context)
        case e: FlowReset => handle(e, context)
        case e: FlowResetLinked => handle(e, context)
        case e: FlowEnded => handle(e, context)
        case e: BBTaskCreatedRecorded => handle(e, context)
        case e: BBTaskCompletedRecorded => handle(e, context)
        case e: BBTaskCancelledRecorded => handle(e, context)
        case e: BBConditionsExecuted => handle(e, context)
        // Task events, in the same order as the TaskGroup declarations.
        case e: TaskCreated => handle(e, context)
        case e: TaskStallSet => handle(e, context)
        case e: TaskStallUnset => handle(e, context)
        case e: TaskStalled => handle(e, context)
        case e: TaskChildFlowNetSet => handle(e, context)
        case e: TaskChildFlowNetUnset => handle(e, context)
        case e: TaskTagAdded => handle(e, context)
        case e: TaskTagRemoved => handle(e, context)
        case e: TaskTagValueRemoved => handle(e, context)
        case e: TaskToBeAllocatedBySupervisor => handle(e, context)
        case e: TaskToBePulled => handle(e, context)
        case e: TaskAllocated => handle(e, context)
        case e: ResourceUnavailble => handle(e, context)
        case e: TaskStarted => handle(e, context)
        case e: TaskOutputSaved => handle(e, context)
        case e: TaskExecutionException => handle(e, context)
        case e: TaskExitCheckFailed => handle(e, context)
        case e: TaskCompleted => handle(e, context)
        case e: ChildTaskCompleted => handle(e, context)
        case e: TaskPendingCancelled => handle(e, context)
        case e: TaskCancelled => handle(e, context)
        case e: ChildTaskCancelled => handle(e, context)
        case e: TaskExitCheckException => handle(e, context)
        case e: TaskMapException => handle(e, context)
        case e: TaskReduceException => handle(e, context)
        case e: TaskGenericException => handle(e, context)
        case e: TaskForceCompleted => handle(e, context)
        case e: ChildTaskForceCompleted => handle(e, context)
        case e: TaskPriorityChanged => handle(e, context)
        case e: TaskSuspended => handle(e, context)
        case e: TaskResumed => handle(e, context)
        case e: TaskDeallocated => handle(e, context)
        case e: TaskReassigned => handle(e, context)
        case e: TaskDeferred => handle(e, context)
        case e: TaskTimeoutScheduled => handle(e, context)
        case e: TaskTimeoutCancelled => handle(e, context)
        case e: TaskTimeoutSatisfied => handle(e, context)
        case e: TaskReset => handle(e, context)

        // past events and any other events are ignored
        case PastEvent =>
        // PastEvent above is matched as a value, not a type, and does nothing. The wildcard then
        // swallows every unmatched event, so an event type with no case here still yields true
        // without reaching any handler.
        case _ =>
      }) match {
          // The Unit result is discarded; success only signals that no handler threw.
          case Success(s) => true
          case Failure(ex) =>
            // The cast assumes the failing event is a ValeyStreamEvent; this branch is only
            // reached through a throw from one of the typed cases above.
            handleException(event.asInstanceOf[ValeyStreamEvent], context, ex)
            // false tells the caller the event was not applied, after the exception hook has
            // already run.
            false
        }
    }
  }
}
