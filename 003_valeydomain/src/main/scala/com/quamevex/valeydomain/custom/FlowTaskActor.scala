package com.quamevex.valeydomain.custom

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.flow.Task
import com.quamevex.valey.enums.TaskType
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.commandset.taskinternal.{TaskInternalCommandSet, CreateTaskCommand, ResetAndDownCommand}
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler.appendAndApplyEvent
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeystream.stream._

import scala.util.Try
import scala.util.control.NonFatal

class FlowTaskActor(task: Task)
	extends SmileActor
	// begin command fragments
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
	with SetChildFlowNetNameCommand.ActorFragment
	with UnsetChildFlowNetNameCommand.ActorFragment
	with CancelCommand.ActorFragment
	with RecheckCommand.ActorFragment
	with CancelIfPossibleCommand.ActorFragment
	with StallCommand.ActorFragment
	with ReleaseCommand.ActorFragment
	with ReleaseOneCommand.ActorFragment
	with SuspendCommand.ActorFragment
	with ResumeCommand.ActorFragment
	with CompleteIfPossibleCommand.ActorFragment
	with ResetAndDownCommand.ActorFragment
 {
	//commandSets
	private def internalAggregate: TaskInternalCommandSet = grab[TaskInternalCommandSet]
	private def aggregate: TaskCommandSet = grab[TaskCommandSet]

	//spis
	private val repo: FlowRepo = grab[FlowRepo]

	//handle actor messages.
	def receive: Receive = {
		// The isDefinedAt guard means a TaskEventTag that meReceive does not handle skips the try
		// block and is tried against the command cases below, rather than being swallowed here.
		case x: TaskEventTag if this.meReceive.isDefinedAt(x) =>
			try {
				this.meReceive(x)
			} catch {
				// Only non-fatal exceptions are captured; fatal errors always propagate out of the
				// actor.
				case NonFatal(exc) =>
					// getting task context can fail depending on where the exception was thrown.
					// so protect it with a Try.
					val taskContextOption = Try {
						// Building the context can itself throw, so it is wrapped in Try and only
						// a success lets the failure be stored as an event.
						TaskContext(x.taskId)
					}.toOption
					taskContextOption match {
						case Some(taskContext) =>
							// capture and save the exception.
							appendAndApplyEvent(TaskGenericException(taskContext.flowId, x.taskId, s"${task.fqName}", TaskType.FLOW.id, x.getClass.getName, exc.getClass.getName, exc.getMessage, exc.stackTraceString))
						// Without a context there is no flowId for the event, so the original
						// exception is rethrown unchanged.
						case None =>
							// throw the original exception out.
							throw exc
					}
			}
		// Each QMessage is passed to act from its matching command fragment; a command fragment
		// mixed in without a case here never receives its messages.
		case msg: ForceCompleteCommand.QMessage  => act(msg)
		case msg: AddCommentCommand.QMessage  => act(msg)
		case msg: CancelCommand.QMessage  => act(msg)
		case msg: ChangePriorityCommand.QMessage  => act(msg)
		case msg: RescueCommand.QMessage  => act(msg)
		case msg: SaveAndCompleteCommand.QMessage  => act(msg)
		case msg: RetryCommand.QMessage  => act(msg)
		case msg: AssignCommand.QMessage  => act(msg)
		case msg: ReassignCommand.QMessage  => act(msg)
		case msg: DeallocateCommand.QMessage  => act(msg)
		case msg: SuspendCommand.QMessage  => act(msg)
		case msg: ResumeCommand.QMessage  => act(msg)
		case msg: RecheckCommand.QMessage  => act(msg)
		case msg: CancelIfPossibleCommand.QMessage  => act(msg)
		case msg: CompleteIfPossibleCommand.QMessage  => act(msg)
		case msg: ResetAndDownCommand.QMessage  => act(msg)
		case msg: AddTagCommand.QMessage  => act(msg)
		case msg: RemoveTagCommand.QMessage  => act(msg)
		case msg: RemoveTagValueCommand.QMessage  => act(msg)
		case msg: StallCommand.QMessage  => act(msg)
		case msg: ReleaseCommand.QMessage  => act(msg)
		case msg: ReleaseOneCommand.QMessage  => act(msg)
		case msg: SetChildFlowNetNameCommand.QMessage  => act(msg)
		case msg: UnsetChildFlowNetNameCommand.QMessage  => act(msg)
	}

	/**
	 * Events drive the task forward one step each: created, then started, then child flow created,
	 * then output saved, then completed, then ended. Every .get makes a failed step throw, so it
	 * reaches the catch in receive.
	 */
	def meReceive: Receive = {
		case e: TaskCreateRequested =>
			// create task
			val input = CreateTaskCommand.Input(e.fqFlowName, e.flowId, e.taskId, e.index, e.taskName, TaskType.FLOW.id, e.priority, e.inputData, e.parentTaskId, e.source)
			internalAggregate.createTaskNow(input).get
		case e: TaskCreated =>
			// persist future-comments as comments.
			repo.getFutureComments(e.flowId, e.taskName).foreach { case (userName, comment) =>
				aggregate.addCommentIfPrePass(AddCommentCommand.Input(e.taskId, comment, userName))
			}
			// start task
			aggregate.startNow(e.taskId).get
		case e: TaskStarted =>
			// create child flow
			internalAggregate.createChildFlowNow(e.taskId).get
		case e: ChildFlowCompleted =>
			// continue flow-task: save output on flow-task
			internalAggregate.saveFlowTaskNow(e.taskId).get
		case e: ChildFlowForceCompleted =>
			// continue flow-task: save output on flow-task
			internalAggregate.saveFlowTaskNow(e.taskId).get
		case e: TaskOutputSaved =>
			// complete flow-task
			aggregate.completeNow(e.taskId).get
		// The two ChildFlowCancelled guards are complementary, so every such event matches exactly
		// one case.
		case e: ChildFlowCancelled if e.flowId == e.sourceId =>
			// restart flow-task by copying input-document to output
			// since cancelled task was originated in this flow and it was
			// this flow that was cancelled
			internalAggregate.copyInputDocumentOutputFlowTaskNow(e.taskId).get
		case e: ChildFlowCancelled if e.flowId != e.sourceId =>
			// down flow-task
			// since cancelled task was originated in a different flow and it was
			// that other flow that was cancelled
			internalAggregate.cancelFlowTaskNow(e.taskId, down = false, e.reason, e.whoDidIt, e.sourceId).get
		// down = true here, while a cancel coming from another flow uses down = false.
		case e: TaskCancelRequested =>
			// cancel child flow
			internalAggregate.cancelFlowTaskNow(e.taskId, down = true, e.reason, e.whoDidIt, e.sourceId).get
		case e: TaskPriorityChangeRequested =>
			aggregate.changePriorityIfPrePass(ChangePriorityCommand.Input(e.taskId, e.priority, e.whoDidIt)).get
		case e: TaskRescueRequested =>
			// save output on flow task and down
			internalAggregate.rescueSelfMiFlowTaskNow(e.taskId, e.outputJson).get
		case e: TaskCompleted =>
			// end task
			internalAggregate.endTaskNow(e.taskId).get
		case e: TaskForceCompleted =>
			// end task
			internalAggregate.endTaskNow(e.taskId).get
		case e: TaskCancelled =>
			// end task
			internalAggregate.endTaskNow(e.taskId).get
		case e: TaskResetRequestedInternal =>
			// reset task
			internalAggregate.resetAndDownNow(e.taskId, e.sourceFlowId).get
		case e: TaskReset =>
			// end task
			internalAggregate.endTaskNow(e.taskId).get
		case e: ChildTaskCompleted =>
			// end flow task
			internalAggregate.endTaskNow(e.taskId).get
		case e: ChildTaskForceCompleted =>
			// end flow task
			internalAggregate.endTaskNow(e.taskId).get
		case e: ChildTaskCancelled =>
			// end the flow task
			internalAggregate.endTaskNow(e.taskId).get
		case e: TaskRequestToCompleteIfPossible =>
			// save output on flow task
			internalAggregate.saveFlowTaskNow(e.taskId).get
	}

}
