/*
 * Turns a stored event, given as a type name and a BSON document, back into a live Event for the
 * stream library by matching the name against a fixed set of string literals. Most names hand the
 * document to a same-named type's fromDocument and return what resolve gives on the result. A
 * small group of names returns PastEvent without reading the document at all. Any other name,
 * including null, ends in a RuntimeException. Nothing in the class holds state between calls, so
 * calls can come in any order.
 */
package com.quamevex.valeystream.stream

import org.bson.Document

import com.iteration3.smile.stream.Event
import com.iteration3.smile.stream.EventResolver
import com.iteration3.smile.stream.PastEvent

/**
 * The constructor takes no arguments and the class keeps no fields, so one instance can serve
 * every call to resolveEvent.
 */
class ValeyStreamEventResolver() extends EventResolver{
  // Maps a stored event type name to its event; retired event types resolve to PastEvent.
  override def resolveEvent(etype:String,data:Document):Event = {
    // Each literal pattern matches only when it equals etype exactly, case included. For example,
    // "FlowCreated" goes to the FlowCreated case, while "flowcreated" falls through to the default
    // and throws. A null etype equals no literal, so it also reaches the default. Every literal
    // appears once, so the order of the cases does not change which branch runs. A new literal
    // that copies an existing one would never be reached.
    etype match {
      // The stall and net cases from here down parse their document. Their names differ from the
      // FlowStallSet family further down, which returns PastEvent instead. Nothing here catches
      // errors, so any exception thrown by fromDocument or resolve on a malformed document goes
      // straight to the caller.
      case "FlowStallAllNetSet" => FlowStallAllNetSet.fromDocument(data).resolve;
      case "FlowStallNetSet" => FlowStallNetSet.fromDocument(data).resolve;
      case "FlowStallNetUnset" => FlowStallNetUnset.fromDocument(data).resolve;
      case "FlowStallAllNetUnset" => FlowStallAllNetUnset.fromDocument(data).resolve;
      case "TaskStallSet" => TaskStallSet.fromDocument(data).resolve;
      case "TaskStallUnset" => TaskStallUnset.fromDocument(data).resolve;
      case "FlowDefaultNetSet" => FlowDefaultNetSet.fromDocument(data).resolve;
      case "FlowDefaultNetUnset" => FlowDefaultNetUnset.fromDocument(data).resolve;
      case "TaskChildFlowNetSet" => TaskChildFlowNetSet.fromDocument(data).resolve;
      case "TaskChildFlowNetUnset" => TaskChildFlowNetUnset.fromDocument(data).resolve;
      case "FlowStalled" => FlowStalled.fromDocument(data).resolve;
      // In this group and the four FlowStall cases below, data is ignored. A stored document with
      // odd or missing fields under one of these names still resolves without error.
      case "FlowStarted" => PastEvent;
      case "ChildFlowStarted" => PastEvent;
      case "ChildTaskStarted" => PastEvent;
      case "ChildFlowEnded" => PastEvent;
      case "ChildTaskEnded" => PastEvent;
      // Each name is the exact string kept with the stored event. Changing a literal here, for
      // example the spelling of "ResourceUnavailble", would make events already stored under the
      // old string fall through to the default and throw.
      case "FlowCreateRequested" => FlowCreateRequested.fromDocument(data).resolve;
      case "FlowCreated" => FlowCreated.fromDocument(data).resolve;
      case "FlowTagAdded" => FlowTagAdded.fromDocument(data).resolve;
      case "FlowTagRemoved" => FlowTagRemoved.fromDocument(data).resolve;
      case "FlowTagValueRemoved" => FlowTagValueRemoved.fromDocument(data).resolve;
      case "FlowCompleted" => FlowCompleted.fromDocument(data).resolve;
      case "ChildFlowCompleted" => ChildFlowCompleted.fromDocument(data).resolve;
      case "FlowForceCompleted" => FlowForceCompleted.fromDocument(data).resolve;
      case "ChildFlowForceCompleted" => ChildFlowForceCompleted.fromDocument(data).resolve;
      case "TaskProceedRequested" => TaskProceedRequested.fromDocument(data).resolve;
      case "FlowCancelRequested" => FlowCancelRequested.fromDocument(data).resolve;
      case "FlowCancelled" => FlowCancelled.fromDocument(data).resolve;
      case "ChildFlowCancelled" => ChildFlowCancelled.fromDocument(data).resolve;
      case "FlowEnded" => FlowEnded.fromDocument(data).resolve;
      case "FlowResetRequested" => FlowResetRequested.fromDocument(data).resolve;
      case "FlowResetRequestedInternal" => FlowResetRequestedInternal.fromDocument(data).resolve;
      case "FlowReset" => FlowReset.fromDocument(data).resolve;
      case "TaskResetRequestedInternal" => TaskResetRequestedInternal.fromDocument(data).resolve;
      case "TaskReset" => TaskReset.fromDocument(data).resolve;
      case "FlowResetLinked" => FlowResetLinked.fromDocument(data).resolve;
      case "TaskTagAdded" => TaskTagAdded.fromDocument(data).resolve;
      case "TaskTagRemoved" => TaskTagRemoved.fromDocument(data).resolve;
      case "TaskTagValueRemoved" => TaskTagValueRemoved.fromDocument(data).resolve;
      case "TaskEnded" => TaskEnded.fromDocument(data).resolve;
      case "FireConnectorRequested" => FireConnectorRequested.fromDocument(data).resolve;
      case "ForceFireConnectorRequested" => ForceFireConnectorRequested.fromDocument(data).resolve;
      case "TaskCreateRequested" => TaskCreateRequested.fromDocument(data).resolve;
      // These four stall names return PastEvent, while their "Net" counterparts near the top of
      // the match are parsed. Mixing up the two families changes which stored events are rebuilt
      // in full.
      case "FlowStallAllSet" => PastEvent;
      case "FlowStallAllUnset" => PastEvent;
      case "FlowStallSet" => PastEvent;
      case "FlowStallUnset" => PastEvent;
      // From here on every case follows the same form: the named type's fromDocument takes the
      // whole document, and resolve on its result gives the Event. No fields are checked or pulled
      // out in this method.
      case "TaskStalled" => TaskStalled.fromDocument(data).resolve;
      case "TaskCreated" => TaskCreated.fromDocument(data).resolve;
      case "TaskDropped" => TaskDropped.fromDocument(data).resolve;
      case "NoChildFound" => NoChildFound.fromDocument(data).resolve;
      case "OutboundConnectorEnabled" => OutboundConnectorEnabled.fromDocument(data).resolve;
      case "FlowConnectorFired" => FlowConnectorFired.fromDocument(data).resolve;
      case "SkippedTaskFound" => SkippedTaskFound.fromDocument(data).resolve;
      case "NopTaskFound" => NopTaskFound.fromDocument(data).resolve;
      case "TaskToBeAllocatedBySupervisor" => TaskToBeAllocatedBySupervisor.fromDocument(data).resolve;
      case "TaskToBePulled" => TaskToBePulled.fromDocument(data).resolve;
      case "ResourceUnavailble" => ResourceUnavailble.fromDocument(data).resolve;
      case "TaskAllocated" => TaskAllocated.fromDocument(data).resolve;
      case "TaskStarted" => TaskStarted.fromDocument(data).resolve;
      // The exception and failure names are ordinary branches like the rest. A stored event that
      // records a failure is rebuilt and returned, and nothing is thrown here.
      case "TaskExecutionException" => TaskExecutionException.fromDocument(data).resolve;
      case "TaskMapException" => TaskMapException.fromDocument(data).resolve;
      case "TaskReduceException" => TaskReduceException.fromDocument(data).resolve;
      case "TaskExitCheckException" => TaskExitCheckException.fromDocument(data).resolve;
      case "TaskRequestToCompleteIfPossible" => TaskRequestToCompleteIfPossible.fromDocument(data).resolve;
      case "FlowGenericException" => FlowGenericException.fromDocument(data).resolve;
      case "FlowExitCheckException" => FlowExitCheckException.fromDocument(data).resolve;
      case "FlowConnectorException" => FlowConnectorException.fromDocument(data).resolve;
      case "FlowListenerExceptionOccurred" => FlowListenerExceptionOccurred.fromDocument(data).resolve;
      case "TaskListenerExceptionOccurred" => TaskListenerExceptionOccurred.fromDocument(data).resolve;
      case "FlowTimeoutExceptionOccurred" => FlowTimeoutExceptionOccurred.fromDocument(data).resolve;
      case "TaskTimeoutExceptionOccurred" => TaskTimeoutExceptionOccurred.fromDocument(data).resolve;
      // Timeout scheduling, cancelling and satisfaction have separate flow and task names. Each
      // goes to its own type, so the flow and task variants cannot stand in for each other here.
      case "FlowTimeoutScheduled" => FlowTimeoutScheduled.fromDocument(data).resolve;
      case "FlowTimeoutCancelled" => FlowTimeoutCancelled.fromDocument(data).resolve;
      case "FlowTimeoutSatisfied" => FlowTimeoutSatisfied.fromDocument(data).resolve;
      case "TaskTimeoutScheduled" => TaskTimeoutScheduled.fromDocument(data).resolve;
      case "TaskTimeoutCancelled" => TaskTimeoutCancelled.fromDocument(data).resolve;
      case "TaskTimeoutSatisfied" => TaskTimeoutSatisfied.fromDocument(data).resolve;
      case "FlowTaskInputCreationException" => FlowTaskInputCreationException.fromDocument(data).resolve;
      case "TaskCreationException" => TaskCreationException.fromDocument(data).resolve;
      case "TaskOutputSaved" => TaskOutputSaved.fromDocument(data).resolve;
      case "TaskRetryRequested" => TaskRetryRequested.fromDocument(data).resolve;
      case "TaskCompleted" => TaskCompleted.fromDocument(data).resolve;
      case "TaskDeferred" => TaskDeferred.fromDocument(data).resolve;
      case "TaskForceCompleted" => TaskForceCompleted.fromDocument(data).resolve;
      case "ChildTaskForceCompleted" => ChildTaskForceCompleted.fromDocument(data).resolve;
      case "CommentAddedToFlow" => CommentAddedToFlow.fromDocument(data).resolve;
      case "CommentAddedToTask" => CommentAddedToTask.fromDocument(data).resolve;
      case "CommentAddedToTaskLater" => CommentAddedToTaskLater.fromDocument(data).resolve;
      case "ChildTaskCompleted" => ChildTaskCompleted.fromDocument(data).resolve;
      case "TaskExitCheckFailed" => TaskExitCheckFailed.fromDocument(data).resolve;
      case "FlowExitCheckFailed" => FlowExitCheckFailed.fromDocument(data).resolve;
      case "TaskGenericException" => TaskGenericException.fromDocument(data).resolve;
      case "FlowDocumentUpdated" => FlowDocumentUpdated.fromDocument(data).resolve;
      case "FlowPendingCancelled" => FlowPendingCancelled.fromDocument(data).resolve;
      case "TaskCancelRequested" => TaskCancelRequested.fromDocument(data).resolve;
      case "TaskCancelled" => TaskCancelled.fromDocument(data).resolve;
      case "ChildTaskCancelled" => ChildTaskCancelled.fromDocument(data).resolve;
      case "TaskAlreadyTerminated" => TaskAlreadyTerminated.fromDocument(data).resolve;
      case "FlowAlreadyTerminated" => FlowAlreadyTerminated.fromDocument(data).resolve;
      case "TaskPendingCancelled" => TaskPendingCancelled.fromDocument(data).resolve;
      case "FlowPriorityChanged" => FlowPriorityChanged.fromDocument(data).resolve;
      case "FlowPriorityChangeRequested" => FlowPriorityChangeRequested.fromDocument(data).resolve;
      case "TaskPriorityChanged" => TaskPriorityChanged.fromDocument(data).resolve;
      case "TaskPriorityChangeRequested" => TaskPriorityChangeRequested.fromDocument(data).resolve;
      case "TaskSuspended" => TaskSuspended.fromDocument(data).resolve;
      case "TaskResumed" => TaskResumed.fromDocument(data).resolve;
      case "TaskDeallocated" => TaskDeallocated.fromDocument(data).resolve;
      case "TaskReassigned" => TaskReassigned.fromDocument(data).resolve;
      case "TaskRescueRequested" => TaskRescueRequested.fromDocument(data).resolve;
      case "FlowListenerFinished" => FlowListenerFinished.fromDocument(data).resolve;
      // The BB names are matched and resolved the same way as the others. Their last lines have no
      // trailing semicolon, which makes no difference inside a match.
      case "BBTaskCreatedRecorded" => BBTaskCreatedRecorded.fromDocument(data).resolve;
      case "BBTaskCompletedRecorded" => BBTaskCompletedRecorded.fromDocument(data).resolve;
      case "BBTaskCancelledRecorded" => BBTaskCancelledRecorded.fromDocument(data).resolve
      case "BBConditionsExecuted" => BBConditionsExecuted.fromDocument(data).resolve
      // Only names with no case above reach this line. Here the method does not skip or default
      // the event: it throws, and etype is put into the message. For etype "Unknown" the message
      // reads "Not able to recognize event Unknown while resolving", and for a null etype it reads
      // "... event null while resolving".
      case _ => throw new RuntimeException(s"Not able to recognize event $etype while resolving")
    }
  }
}
