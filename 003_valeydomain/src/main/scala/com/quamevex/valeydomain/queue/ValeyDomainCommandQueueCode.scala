/*
 * Receives queued commands for the flow and task domains and hands each one on for processing. The
 * class mixes in one ActorFragment per command type, and receive matches that command's QMessage
 * and passes it to actInFuture. Adding a command therefore needs both a new mixin and a new case
 * in receive. A GracefulStop message stops the actor instead of dispatching anything.
 */
package com.quamevex.valeydomain.queue

import com.quamevex.valeydomain.commandset.flowinternal.FireConnectorCommand
import com.quamevex.valeydomain.commandset.flowinternal.FireBlackBoardCommand
import com.quamevex.valeydomain.commandset.flowinternal.EnableOutboundConnectorCommand
import com.quamevex.valeydomain.commandset.flowinternal.CancelFlowCommand
import com.quamevex.valeydomain.commandset.flowinternal.EndFlowCommand
import com.quamevex.valeydomain.commandset.flowinternal.ScheduleTimeoutCommand
import com.quamevex.valeydomain.commandset.flowinternal.CancelTimeoutCommand
import com.quamevex.valeydomain.commandset.flowinternal.SatisfyTimeoutCommand
import com.quamevex.valeydomain.commandset.flowinternal.RecordBBTaskCreatedCommand
import com.quamevex.valeydomain.commandset.flowinternal.RecordBBTaskCompletedCommand
import com.quamevex.valeydomain.commandset.flowinternal.RecordBBTaskCancelledCommand
import com.quamevex.valeydomain.commandset.task.DeallocateAllCommand
import com.quamevex.valeydomain.commandset.taskinternal.CreateTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.CreateChildrenTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.CreateChildFlowCommand
import com.quamevex.valeydomain.commandset.taskinternal.SaveMiTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.SaveFlowTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.CopyInputDocumentOutputFlowTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.AllocateTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.DoDeferredTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.UpdateDocumentCommand
import com.quamevex.valeydomain.commandset.taskinternal.CancelLeafTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.RetrySelfTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.RetryProcessorTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.CancelMiTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.CancelFlowTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.RescueProcessorTaskCommand
import com.quamevex.valeydomain.commandset.taskinternal.RescueSelfMiFlowTaskCommand

import com.quamevex.valeydomain.commandset.taskinternal.{ ScheduleTimeoutCommand => ScheduleTimeoutTaskCommand }
import com.quamevex.valeydomain.commandset.taskinternal.{ CancelTimeoutCommand => CancelTimeoutTaskCommand }
import com.quamevex.valeydomain.commandset.taskinternal.{ SatisfyTimeoutCommand => SatisfyTimeoutTaskCommand }
import com.quamevex.valeydomain.commandset.taskinternal.EndTaskCommand

/**
 * The taskinternal timeout commands have the same names as the flowinternal ones, so they are
 * imported under Task-suffixed aliases. Both sets are mixed in separately, and their QMessage
 * types must stay distinct so that receive can route them to different cases.
 */
class ValeyDomainCommandQueueCode extends ValeyDomainCommandQueue.CodeActor
  with FireConnectorCommand.ActorFragment
  with FireBlackBoardCommand.ActorFragment
  with EnableOutboundConnectorCommand.ActorFragment
  with CancelFlowCommand.ActorFragment
  with EndFlowCommand.ActorFragment
  with ScheduleTimeoutCommand.ActorFragment
  with CancelTimeoutCommand.ActorFragment
  with SatisfyTimeoutCommand.ActorFragment
  with RecordBBTaskCreatedCommand.ActorFragment
  with RecordBBTaskCompletedCommand.ActorFragment
  with RecordBBTaskCancelledCommand.ActorFragment
  with DeallocateAllCommand.ActorFragment
  with CreateTaskCommand.ActorFragment
  with CreateChildrenTaskCommand.ActorFragment
  with CreateChildFlowCommand.ActorFragment
  with SaveMiTaskCommand.ActorFragment
  with SaveFlowTaskCommand.ActorFragment
  with CopyInputDocumentOutputFlowTaskCommand.ActorFragment
  with AllocateTaskCommand.ActorFragment
  with DoDeferredTaskCommand.ActorFragment
  with UpdateDocumentCommand.ActorFragment
  with CancelLeafTaskCommand.ActorFragment
  with RetrySelfTaskCommand.ActorFragment
  with RetryProcessorTaskCommand.ActorFragment
  with CancelMiTaskCommand.ActorFragment
  with CancelFlowTaskCommand.ActorFragment
  with RescueProcessorTaskCommand.ActorFragment
  with RescueSelfMiFlowTaskCommand.ActorFragment
  with EndTaskCommand.ActorFragment
  with ScheduleTimeoutTaskCommand.ActorFragment
  with CancelTimeoutTaskCommand.ActorFragment
  with SatisfyTimeoutTaskCommand.ActorFragment {
  /**
   * Each case binds message at its own QMessage type, so the actInFuture call is resolved against
   * that static type rather than a shared supertype. Cases are tried from top to bottom and the
   * first match wins. A message that matches no case is left to the actor's unhandled handling.
   */
  override def receive: Receive = {
    // Flow-level commands from the flowinternal package are matched first, starting with connector
    // firing and enabling, then flow cancel and end.
    case message: FireConnectorCommand.QMessage => actInFuture(message)
    case message: FireBlackBoardCommand.QMessage => actInFuture(message)
    case message: EnableOutboundConnectorCommand.QMessage => actInFuture(message)
    case message: CancelFlowCommand.QMessage => actInFuture(message)
    case message: EndFlowCommand.QMessage => actInFuture(message)
    // These timeout cases take the flowinternal timeout commands, not the aliased task versions
    // that are matched near the end.
    case message: ScheduleTimeoutCommand.QMessage => actInFuture(message)
    case message: CancelTimeoutCommand.QMessage => actInFuture(message)
    case message: SatisfyTimeoutCommand.QMessage => actInFuture(message)
    // The RecordBB cases take the three blackboard task bookkeeping commands: created, completed
    // and cancelled.
    case message: RecordBBTaskCreatedCommand.QMessage => actInFuture(message)
    case message: RecordBBTaskCompletedCommand.QMessage => actInFuture(message)
    case message: RecordBBTaskCancelledCommand.QMessage => actInFuture(message)
    // DeallocateAllCommand is the only command here imported from the task package rather than
    // flowinternal or taskinternal.
    case message: DeallocateAllCommand.QMessage => actInFuture(message)
    // From here on, the cases take taskinternal commands covering creation, saving, allocation,
    // document updates, cancellation, retry and rescue of tasks.
    case message: CreateTaskCommand.QMessage => actInFuture(message)
    case message: CreateChildrenTaskCommand.QMessage => actInFuture(message)
    case message: CreateChildFlowCommand.QMessage => actInFuture(message)
    case message: SaveMiTaskCommand.QMessage => actInFuture(message)
    case message: SaveFlowTaskCommand.QMessage => actInFuture(message)
    case message: CopyInputDocumentOutputFlowTaskCommand.QMessage => actInFuture(message)
    case message: AllocateTaskCommand.QMessage => actInFuture(message)
    case message: DoDeferredTaskCommand.QMessage => actInFuture(message)
    case message: UpdateDocumentCommand.QMessage => actInFuture(message)
    case message: CancelLeafTaskCommand.QMessage => actInFuture(message)
    case message: RetrySelfTaskCommand.QMessage => actInFuture(message)
    case message: RetryProcessorTaskCommand.QMessage => actInFuture(message)
    case message: CancelMiTaskCommand.QMessage => actInFuture(message)
    case message: CancelFlowTaskCommand.QMessage => actInFuture(message)
    case message: RescueProcessorTaskCommand.QMessage => actInFuture(message)
    case message: RescueSelfMiFlowTaskCommand.QMessage => actInFuture(message)
    // EndTaskCommand belongs to the taskinternal package and ends the group of task lifecycle
    // commands, just before the aliased task timeout commands.
    case message: EndTaskCommand.QMessage => actInFuture(message)
    // The three aliased timeout commands are matched by their taskinternal types, so a
    // flowinternal timeout message never reaches these cases.
    case message: ScheduleTimeoutTaskCommand.QMessage => actInFuture(message)
    case message: CancelTimeoutTaskCommand.QMessage => actInFuture(message)
    case message: SatisfyTimeoutTaskCommand.QMessage => actInFuture(message)
    // GracefulStop is matched as a value rather than by type, and the actor stops itself through
    // its own context. In Akka, messages still waiting in the mailbox then go to dead letters
    // instead of to these cases.
    case ValeyDomainCommandQueue.GracefulStop => context.stop(self)
  }
}
