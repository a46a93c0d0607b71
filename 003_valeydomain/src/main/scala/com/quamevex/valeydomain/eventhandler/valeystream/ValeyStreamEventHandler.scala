/*
 * Provides the concrete handler object for the valey event stream, plus two entry points for
 * applying stream events. The entry points hand events, an optional tagging and a MongoDB write
 * concern to apply methods inherited from the handler base. None of the typed handle overrides
 * does work itself: flow events go to FlowValeyStreamEventHandlerCode, task events go to
 * TaskValeyStreamEventHandlerCode, and failures reported by handleGeneric go to
 * ValeyStreamEventHandlerCode. To change where an event is processed, a maintainer only needs to
 * change the forwarding target in the matching override, as long as the event keeps its trait and
 * dispatch case in ValeyStream.
 */
package com.quamevex.valeydomain.eventhandler.valeystream

import com.iteration3.smile.stream.EventContext
import com.iteration3.smile.stream.Tagging
import com.mongodb.WriteConcern
import com.quamevex.valeystream.ValeyStreamWriter.StreamEvent
import com.quamevex.valeystream.stream._

/**
 * A single object, so every caller shares one handler instance. The shown code keeps no mutable
 * state here besides the lazily initialised streamWriter inherited from ValeyStream.Handler.
 */
object ValeyStreamEventHandler extends ValeyStream.Handler {

  /**
   * applies the event through the domain stream handler
   */
  def appendAndApplyEvent(
    event: StreamEvent,
    tagging: Option[Tagging] = None,
    writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED
  ): Unit = {

    // Delegates unchanged to the inherited applyEvent. With the defaults, the event is applied
    // with no tagging and WriteConcern.ACKNOWLEDGED, under which the MongoDB driver waits for the
    // server to acknowledge the write.
    applyEvent(event, tagging, writeConcern)
  }

  /**
   * applies the list of events through the domain stream handler
   */
  def appendAndApplyEventList(
    eventList: List[StreamEvent],
    tagging: Option[Tagging] = None,
    writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED
  ): Unit = {
    // Passes the whole list in one call to the inherited applyEventListSuper, with a single
    // tagging and write concern for the list. An empty list is forwarded as is, and what happens
    // to it is decided by the inherited method.
    applyEventListSuper(eventList, tagging, writeConcern)
  }

  /**
   * Reached from handleGeneric's failure branch; forwards the event, context and throwable
   * unchanged to ValeyStreamEventHandlerCode. If that call throws, the exception leaves
   * handleGeneric, because the hook runs after the Try has completed.
   */
  override def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): Unit = {
    ValeyStreamEventHandlerCode.handleException(event, context, throwable)
  }

  /**
   * Flow-group overrides start here. Each forwards the typed event and its context to
   * FlowValeyStreamEventHandlerCode, which must offer a handle overload accepting each flow event
   * type, or this object does not compile.
   */
  override def handle(event: FlowCreated, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowStallAllNetSet, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowStallAllNetUnset, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowStallNetSet, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowStallNetUnset, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowDefaultNetSet, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowDefaultNetUnset, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowStalled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTagAdded, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTagRemoved, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * Sent to the flow code like the rest of FlowGroup, even though the event name refers to a task.
   */
  override def handle(event: CommentAddedToTaskLater, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTagValueRemoved, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: OutboundConnectorEnabled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowCompleted, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowDocumentUpdated, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowPendingCancelled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowCancelled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: ChildFlowCancelled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: ChildFlowCompleted, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowExitCheckFailed, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowExitCheckException, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowConnectorException, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * An event named as an exception is still an ordinary event here: it arrives through
   * handleGeneric like any other, and only a throw from this forward triggers handleException.
   */
  override def handle(event: FlowGenericException, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowForceCompleted, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: ChildFlowForceCompleted, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowPriorityChanged, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTaskInputCreationException, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * TaskCreationException belongs to FlowGroup, so it goes to the flow code, not to
   * TaskValeyStreamEventHandlerCode.
   */
  override def handle(event: TaskCreationException, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowConnectorFired, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTimeoutScheduled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTimeoutCancelled, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowTimeoutSatisfied, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowReset, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowResetLinked, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: FlowEnded, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * The BB-prefixed recording events are members of FlowGroup and are also forwarded to the flow
   * code.
   */
  override def handle(event: BBTaskCreatedRecorded, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: BBTaskCompletedRecorded, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: BBTaskCancelledRecorded, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * Last flow-group override. Anything thrown by the forwarded call propagates to handleGeneric,
   * which reports it through handleException and returns false.
   */
  override def handle(event: BBConditionsExecuted, context: EventContext): Unit = {
    FlowValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * Task-group overrides start here and forward to TaskValeyStreamEventHandlerCode by static type
   * in the same way. Moving an event to the other group means changing its trait declaration in
   * ValeyStream and the target object here together.
   */
  override def handle(event: TaskCreated, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskStallSet, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskStallUnset, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskStalled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskChildFlowNetSet, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskChildFlowNetUnset, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskTagAdded, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskTagRemoved, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskTagValueRemoved, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskToBePulled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskAllocated, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: ResourceUnavailble, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskStarted, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskOutputSaved, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskExecutionException, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskExitCheckFailed, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskCompleted, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * Child task events are handled by the task code, while child flow events such as
   * ChildFlowCompleted go to the flow code.
   */
  override def handle(event: ChildTaskCompleted, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskPendingCancelled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskCancelled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: ChildTaskCancelled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskExitCheckException, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskMapException, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskReduceException, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * As with FlowGenericException, this reports an exception as an event. A failure while
   * forwarding it still goes through handleGeneric's failure branch to handleException, not back
   * to this method.
   */
  override def handle(event: TaskGenericException, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskForceCompleted, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: ChildTaskForceCompleted, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskPriorityChanged, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskSuspended, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskResumed, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskDeallocated, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskReassigned, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskDeferred, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskTimeoutScheduled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskTimeoutCancelled, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  override def handle(event: TaskTimeoutSatisfied, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

  /**
   * Last override. With it, every overload declared in FlowGroup and TaskGroup has a body, which
   * this concrete object needs because the traits give none.
   */
  override def handle(event: TaskReset, context: EventContext): Unit = {
    TaskValeyStreamEventHandlerCode.handle(event, context)
  }

}
