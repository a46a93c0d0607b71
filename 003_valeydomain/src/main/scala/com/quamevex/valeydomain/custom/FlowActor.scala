/*
 * Runs as the actor for one flow definition and turns both command messages and flow events into
 * calls on the flow command sets. Command queue messages go straight to `act(m)`, backed by the
 * mixed-in `ActorFragment` of each command. Flow events go through `meReceive`, which picks the
 * next step for the flow instance. A created flow either fires its blackboard or fires the `START`
 * connector; a finished or skipped task either enables its outbound connector or is recorded on
 * the blackboard. Terminal events end the flow at once, or wait for the listener to finish when
 * the flow has one.
 */
package com.quamevex.valeydomain.custom

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.Flow
import com.quamevex.valeydomain.commandset.flow._
import com.quamevex.valeydomain.commandset.flowinternal._
import com.quamevex.valeydomain.commandset.task.PullAnyCommand
import com.quamevex.valeydomain.commandset.taskinternal.TaskInternalCommandSet
import com.quamevex.valeydomain.domainlogic.FlowDomainLogic
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeystream.stream.{ChildFlowCancelled, ChildFlowCompleted, ChildFlowForceCompleted, FireConnectorRequested, FlowCancelRequested, FlowCancelled, FlowCompleted, FlowCreateRequested, FlowCreated, FlowEventTag, FlowForceCompleted, FlowGenericException, FlowListenerFinished, FlowPriorityChangeRequested, FlowReset, FlowResetRequested, FlowResetRequestedInternal, ForceFireConnectorRequested, NopTaskFound, OutboundConnectorEnabled, SkippedTaskFound, TaskCancelled, TaskCompleted, TaskCreated, TaskForceCompleted}
import com.quamevex.valeydomain.commandset.taskinternal.UpdateDocumentCommand

import scala.util.control.NonFatal

/**
 * Each `QMessage` case in `receive` has a matching fragment in this mix-in list, 25 on each side,
 * so a new command needs an entry in both places.
 */
class FlowActor(flow: Flow) extends SmileActor
  with CancelCommand.ActorFragment
  with ForceCompleteCommand.ActorFragment
  with AddCommentCommand.ActorFragment
  with AddTagCommand.ActorFragment
  with RemoveTagCommand.ActorFragment
  with RemoveTagValueCommand.ActorFragment
  with ChangePriorityCommand.ActorFragment
  with CancelIfPossibleCommand.ActorFragment
  with RecheckCommand.ActorFragment
  with FireConnectorIfPossibleCommand.ActorFragment
  with StallAllCommand.ActorFragment
  with ReleaseAllCommand.ActorFragment
  with SetDefaultNetNameCommand.ActorFragment
  with UnsetDefaultNetNameCommand.ActorFragment
  with StallCommand.ActorFragment
  with ReleaseCommand.ActorFragment
  with ReleaseOneCommand.ActorFragment
  with RescueCommand.ActorFragment
  with ResetCommand.ActorFragment
  with CreateCommand.ActorFragment
  with AddCommentToTaskCommand.ActorFragment
  with ForceFireConnectorCommand.ActorFragment
  with RecreateCommand.ActorFragment
  with ResetAndDownCommand.ActorFragment
  with PullAnyCommand.ActorFragment {

  val fqFlowName = flow.fqName // fq flow name

  private def commandSet        = Smile.grab[FlowCommandSet] // looked up on each use
  private def internalCommandSet = Smile.grab[FlowInternalCommandSet] // looked up on each use

  override def receive: Receive = {
    // The `isDefinedAt` guard also checks the case guards inside `meReceive`. For example, a
    // `TaskCompleted` for a terminated flow fails this test, falls past every case here, and is
    // left unmatched instead of raising an error.
    case m: FlowEventTag if meReceive.isDefinedAt(m) => {
      try {
        meReceive(m)
      } catch {
        // Only non-fatal throwables are caught. They become a `FlowGenericException` event holding
        // the event class, exception class, message and stack trace, so `receive` returns
        // normally; fatal errors still propagate.
        case NonFatal(exc) => {
          // emit exception event
          ValeyStreamEventHandler.appendAndApplyEvent(FlowGenericException(m.flowId, m.getClass.getName, exc.getClass.getName, exc.getMessage, exc.stackTraceString))
        }
      }
    }
    case m: CreateCommand.QMessage => act(m)
    case m: ResetCommand.QMessage => act(m)
    case m: CancelCommand.QMessage => act(m)
    case m: ForceCompleteCommand.QMessage => act(m)
    case m: AddCommentCommand.QMessage => act(m)
    case m: ChangePriorityCommand.QMessage => act(m)
    case m: RescueCommand.QMessage => act(m)
    case m: RecheckCommand.QMessage => act(m)
    case m: FireConnectorIfPossibleCommand.QMessage => act(m)
    case m: CancelIfPossibleCommand.QMessage => act(m)
    case m: AddTagCommand.QMessage => act(m)
    case m: RemoveTagCommand.QMessage => act(m)
    case m: RemoveTagValueCommand.QMessage => act(m)

    case m: StallCommand.QMessage => act(m)
    case m: StallAllCommand.QMessage => act(m)
    case m: ReleaseAllCommand.QMessage => act(m)
    case m: ReleaseCommand.QMessage => act(m)
    case m: ReleaseOneCommand.QMessage => act(m)

    case m: SetDefaultNetNameCommand.QMessage => act(m)
    case m: UnsetDefaultNetNameCommand.QMessage => act(m)
    case m: AddCommentToTaskCommand.QMessage => act(m)
    case m: ForceFireConnectorCommand.QMessage => act(m)
    case m: RecreateCommand.QMessage => act(m)
    case m: ResetAndDownCommand.QMessage => act(m)
    case m: PullAnyCommand.QMessage => act(m)
  }

  /**
   * Maps each flow event to the command that moves the flow on; results are taken with `.get`, so
   * a failed command surfaces inside the try in `receive`.
   */
  def meReceive: Receive = {

    case e: FlowCreateRequested => {
      // The event's existing flow id is passed as an optional value.
      val in = CreateCommand.Input(e.fqFlowName, e.netName, e.priority, e.documentData, e.teamCode, e.source, e.whoCreated, e.parentTaskId, e.flowId.option)
      commandSet.createNow(in).get
    }
    // A no-op task is treated like a completed plain task: its outbound connector is enabled
    // without a document update.
    case e: NopTaskFound => {
      internalCommandSet.enableOutboundConnectorNow(e.flowId, e.taskName).get
    }
    case e: SkippedTaskFound => {
      internalCommandSet.enableOutboundConnectorNow(e.flowId, e.taskName).get
    }
    // `resetAndDownNow` runs first, with the flow as its own source, and only then does
    // `recreateNow` build the replacement under `newFlowId`.
    case e: FlowResetRequested => {
      internalCommandSet.resetAndDownNow(e.flowId, e.flowId).get
      internalCommandSet.recreateNow(e.flowId, e.newFlowId, e.reason, e.whoDidIt).get
    }
    // Unlike `FlowResetRequested`, the internal variant passes the originating flow as source and
    // recreates nothing.
    case e: FlowResetRequestedInternal => {
      internalCommandSet.resetAndDownNow(e.flowId, e.sourceFlowId).get
    }
    // A reset flow ends unconditionally, without the listener check used for completion.
    case e: FlowReset => {
      internalCommandSet.endFlowNow(e.flowId).get
    }
    case e: FlowPriorityChangeRequested => {
      val in = ChangePriorityCommand.Input(e.flowId, e.priority, e.whoDidIt)
      commandSet.changePriorityIfPrePass(in).get
    }

    case e: FlowCreated => {
      // Blackboard flows start by firing the blackboard; all others fire the connector named
      // `START`.
      if(isBB(e.flowId)) {
        internalCommandSet.fireBlackBoardNow(e.flowId)
      }
      else {
        internalCommandSet.fireConnectorIfPrePass(FireConnectorCommand.Input(e.flowId, "START")).get
      }
    }

    case e: FireConnectorRequested => {
      internalCommandSet.fireConnectorIfPrePass(FireConnectorCommand.Input(e.flowId, e.connectorName)).get
    }
    case e: ForceFireConnectorRequested => {
      // The extra `true` is the only difference from the plain `FireConnectorRequested` case.
      internalCommandSet.fireConnectorIfPrePass(FireConnectorCommand.Input(e.flowId, e.connectorName, true)).get
    }
    case e: TaskCreated => {
      // Only top-level tasks (no `parentTaskId`) of blackboard flows are recorded; other task
      // creations need no action here.
      if(isBB(e.flowId) && e.parentTaskId.isEmpty) {
        internalCommandSet.recordBBTaskCreatedNow(e.flowId, e.taskName)
      }
    }
    // The document is updated first, so the task's results are in place before the blackboard
    // fires or the next connector is enabled.
    case e: TaskCompleted if !Smile.grab[FlowDomainLogic].isTerminated(e.flowId) => {
      Smile.grab[TaskInternalCommandSet].updateDocumentIfPrePass(UpdateDocumentCommand.Input(e.flowId, e.taskId)).get
      if(isBB(e.flowId)) {
        internalCommandSet.recordBBTaskCompletedNow(e.flowId, e.taskName)
        internalCommandSet.fireBlackBoardNow(e.flowId)
      }
      else {
        internalCommandSet.enableOutboundConnectorNow(e.flowId, e.taskName).get
      }
    }

    // Same steps as `TaskCompleted`, except the document update uses `updateDocumentNow` rather
    // than `updateDocumentIfPrePass`.
    case e: TaskForceCompleted if !Smile.grab[FlowDomainLogic].isTerminated(e.flowId) => {
      Smile.grab[TaskInternalCommandSet].updateDocumentNow(e.flowId, e.taskId).get
      if(isBB(e.flowId)) {
        internalCommandSet.recordBBTaskCompletedNow(e.flowId, e.taskName)
        internalCommandSet.fireBlackBoardNow(e.flowId)
      }
      else {
        internalCommandSet.enableOutboundConnectorNow(e.flowId, e.taskName).get
      }
    }

    case e: OutboundConnectorEnabled => {
      val in = FireConnectorCommand.Input(e.flowId, e.connectorName)
      internalCommandSet.fireConnectorIfPrePass(in).get
    }
    case e: FlowCancelRequested => {
      internalCommandSet.cancelFlowNow(e.flowId, e.reason, e.whoDidIt, e.sourceId).get
    }
    case e: TaskCancelled => {
      // When a task was cancelled by its own id, the `else` branch advances the flow the way
      // completion does, but records a cancellation on the blackboard.
      if(e.taskId != e.sourceId) {
        // cancelled from elsewhere: cancel the flow if a flow cancel is pending
        val flowDomain = Smile.grab[FlowDomainLogic]
        // The existence check runs first, so the pending-cancel lookup only sees known flow ids.
        if(flowDomain.flowIdExists(e.flowId) && flowDomain.isInPendingCancelled(e.flowId)) {
          internalCommandSet.cancelFlowNow(e.flowId, e.reason, e.whoDidIt, e.sourceId).get
        }
      }
      else {
        if(isBB(e.flowId)) {
          internalCommandSet.recordBBTaskCancelledNow(e.flowId, e.taskName)
          internalCommandSet.fireBlackBoardNow(e.flowId)
        }
        else {
          internalCommandSet.enableOutboundConnectorNow(e.flowId, e.taskName).get
        }
      }
    }
    case e: FlowCompleted => {
      // When the flow has a listener, ending is deferred to the `FlowListenerFinished` case.
      if(flow.listenerAbsent) {
        internalCommandSet.endFlowNow(e.flowId).get
      }
    }
    case e: FlowForceCompleted => {
      if(flow.listenerAbsent) {
        internalCommandSet.endFlowNow(e.flowId).get
      }
    }
    case e: FlowCancelled => {
      if(flow.listenerAbsent) {
        internalCommandSet.endFlowNow(e.flowId).get
      }
    }
    case e: FlowListenerFinished => {
      internalCommandSet.endFlowNow(e.flowId).get
    }
    // Each child-flow terminal event ends the flow named by `e.flowId` without checking for a
    // listener.
    case e: ChildFlowCompleted => {
      internalCommandSet.endFlowNow(e.flowId).get
    }
    case e: ChildFlowForceCompleted => {
      internalCommandSet.endFlowNow(e.flowId).get
    }
    case e: ChildFlowCancelled => {
      internalCommandSet.endFlowNow(e.flowId).get
    }
  }

  /**
   * Reads `FlowContext` for the given id on every call; nothing is cached in the actor.
   */
  private def isBB(flowId: Id): Boolean = {
    FlowContext(flowId).isBB
  }

}
