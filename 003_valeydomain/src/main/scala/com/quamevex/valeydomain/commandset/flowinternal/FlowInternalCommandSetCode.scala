/*
 * Turns internal flow commands into domain events. Each handler reads the flow's current context,
 * checks its tasks, connectors, blackboard or exit criteria, and returns the events to raise; it
 * never changes that state itself. Connector firing and blackboard firing share two steps. One
 * builds a TaskCreateRequested from the document data for each task to create. The other decides
 * the end of a flow: an exit-check exception, failed criteria, or completion, reported to a parent
 * task when there is one. Handlers that look up the context call .get, so an unknown flow id
 * throws instead of producing an event.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile._
import com.iteration3.smile.flow.NopTask
import com.quamevex.valeydomain.custom.FlowContext
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId

import scala.util.{Failure, Success, Try}

class FlowInternalCommandSetCode(domainLogicRef: DomainLogicRef) extends FlowInternalCommandSetCommands {
  /**
   * The new flow copies the old flow's team, name, net, priority, init data, parent task and
   * source. FlowResetLinked then ties the old flow id to the new one, together with the reset
   * reason and actor.
   */
  override def recreate = RecreateCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    RecreateCommand.EventRaised(
      FlowCreateRequested(input.newFlowId, flowContext.teamCode, flowContext.flowName, flowContext.netName.option,
        flowContext.priority, flowContext.initData.toString, flowContext.parentTaskId, flowContext.source),
      FlowResetLinked(input.flowId, input.newFlowId, input.resetReason, input.whoDidIt)
    )
  }

  override def resetAndDown = ResetAndDownCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    // Only contexts with isActive get a reset request, each tagged with the source flow id. If
    // none are active, FlowReset is still raised with an empty list.
    val requestedList = flowContext.containingTaskContextList.filter(_.isActive).map { taskContext =>
      TaskResetRequestedInternal(taskContext.taskId, input.sourceFlowId)
    }
    ResetAndDownCommand.EventRaised(
      FlowReset(input.flowId, input.sourceFlowId),
      requestedList
    )
  }

  override def fireConnector = FireConnectorCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get

    val connectionFiredEvent = FlowConnectorFired(input.flowId, input.connectorName)

    // An end connector never reads the connector definition. It only runs the flow's exit check,
    // and the fired event is raised in every branch.
    if (input.isEndConnector) {
      // end connector.
      flowContext.exitCheck match {
        case Failure(e) =>
          FireConnectorCommand.EventRaised.exitEx(
            connectionFiredEvent,
            FlowExitCheckException(input.flowId, e.toString(), e.stackTraceString)
          )
        case Success(result) =>
          // A non-empty result means some exit criteria failed. Only the map's keys are reported,
          // and the flow stays open.
          if (result.nonEmpty) {
            FireConnectorCommand.EventRaised.exitCheck(
              connectionFiredEvent,
              FlowExitCheckFailed(input.flowId, result.keySet.toList)
            )
          } else {
            // all OK. flow is completed!
            flowContext.parentTaskId match {
              // A flow started by a parent task reports completion to that task. A top-level flow
              // raises a plain FlowCompleted.
              case Some(parentTaskId) =>
                FireConnectorCommand.EventRaised.childCompleted(
                  connectionFiredEvent,
                  ChildFlowCompleted(flowContext.flowId, parentTaskId)
                )
              case None =>
                FireConnectorCommand.EventRaised.completed(
                  connectionFiredEvent,
                  FlowCompleted(flowContext.flowId)
                )
            }
          }
      }

    } else {
      // non-end connector.
      val connector = flowContext.flow.getConnector(flowContext.netName, input.connectorName)
      val documentData = flowContext.documentData
      // firingOutBoundList can throw while it evaluates against the document data. Try turns that
      // into a FlowConnectorException event instead of letting it escape.
      Try(connector.firingOutBoundList(input.flowId, documentData)) match {
        case Failure(e) =>
          FireConnectorCommand.EventRaised.connectorEx(
            connectionFiredEvent,
            FlowConnectorException(input.flowId, input.connectorName, e.toString(), e.stackTraceString)
          )

        case Success(taskList) =>
          // A task is kept only if every task it depends on has a completed context; forall is
          // true for a task with no dependencies. For example, if C depends on A and B, A is
          // completed and B is still running, C goes to the skipped list.
          val (remainingTaskList, skippedTaskList) = taskList.partition { task =>
            task.dependsOnTaskList().forall { dTask =>
              // The context is looked up by the dependency's name. exists yields false when no
              // completed context matches, so a dependency that was never created also causes a
              // skip.
              flowContext.containingTaskContextList(dTask.name()).exists(_.isCompleted)
            }
          }

          // non-deferred NOP tasks are reported as found instead of being created.

          val (nopTaskList, toBeCreatedTaskList) = remainingTaskList.partition {
            // Deferred NOP tasks fail this guard and go into the create list like any other task.
            case nopTask: NopTask if !nopTask.deferred() => true
            case _ => false
          }

          // The outer Try catches the wrapped exception thrown inside. One failing task therefore
          // aborts the whole list, and no create requests are raised for the other tasks.
          Try(toBeCreatedTaskList.map { task =>
            try {
              val taskInput = task.copyToTaskInput(documentData)
              TaskCreateRequested(flowContext.flowName, input.flowId, flowContext.teamCode, new ObjectId(),
                0, task.name(), task.taskType(), flowContext.priority, taskInput.toJsonString(), None, flowContext.source)
            } catch {
              // The Failure branch below reads e.getCause, so it relies on this wrap to reach the
              // exception thrown by copyToTaskInput or the event construction.
              case e: Throwable => throw new RuntimeException(task.name(), e)
            }
          }) match {
            case Failure(e) =>
              FireConnectorCommand.EventRaised.taskcreationEx(
                connectionFiredEvent,
                FlowTaskInputCreationException(input.flowId, e.getCause.getMessage, e.getCause.getClass.getName, e.getCause.getMessage, e.getCause.stackTraceString)
              )

            case Success(requestedList) =>
              // The reasons are recomputed with the same test used in the partition, keeping only
              // the dependencies that have no completed context.
              val skippedTaskFoundList = skippedTaskList.map { task =>
                val reasonTaskList = task.dependsOnTaskList().filterNot(dTask => flowContext.containingTaskContextList(dTask.name()).exists(_.isCompleted))
                SkippedTaskFound(input.flowId, task.name(), reasonTaskList.map(_.name()))
              }
              val nopTaskFoundList = nopTaskList.map(task => NopTaskFound(input.flowId, task.name()))

              FireConnectorCommand.EventRaised(
                connectionFiredEvent,
                requestedList,
                nopTaskFoundList,
                skippedTaskFoundList
              )
          }

      }

    }
  }

  override def fireBlackBoard = FireBlackBoardCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    // blackBoard() is an Option, and .get throws when the flow's current net has no blackboard.
    val bb = flowContext.flow.netMap(flowContext.netName).blackBoard().get

    val documentData = flowContext.documentData

    // The condition names, active task names and completed task names are taken from the flow's
    // state and fed to the blackboard.
    val (conditionNameSet, activeTaskNameSet, completedTaskNameSet) = flowContext.getBBInfo

    // The blackboard evaluates its conditions against the document data. It returns the conditions
    // it executed and the tasks that should now be created.
    val (conditionList, toBeCreatedTaskList) = bb.conditionTaskList(conditionNameSet, completedTaskNameSet, documentData)

    // The flow ends only when both sets are empty. With no new tasks but one active task, the else
    // branch runs: it maps an empty list and raises BBConditionsExecuted with no requests.
    val endHasCome = toBeCreatedTaskList.isEmpty && activeTaskNameSet.isEmpty

    if (endHasCome) {
      // nothing left to create and no active tasks: check exit criteria.
      // if criteria are not satisfied, raise error, flow remains open.

      flowContext.exitCheck match {
        case Failure(e) =>
          FireBlackBoardCommand.EventRaised.exitEx(
            FlowExitCheckException(input.flowId, e.toString(), e.stackTraceString)
          )

        case Success(result) =>
          if (result.nonEmpty) {
            FireBlackBoardCommand.EventRaised.exitCheck(
              FlowExitCheckFailed(input.flowId, result.keySet.toList)
            )
          } else {
            // all OK. flow is completed!
            flowContext.parentTaskId match {
              case Some(parentTaskId) =>
                FireBlackBoardCommand.EventRaised.childCompleted(
                  ChildFlowCompleted(flowContext.flowId, parentTaskId)
                )
              case None =>
                FireBlackBoardCommand.EventRaised.completed(
                  FlowCompleted(flowContext.flowId)
                )
            }
          }

      }
    } else {
      // This uses the same per-task wrapping as in fireConnector, so one failing input aborts
      // every request in this round.
      Try(toBeCreatedTaskList.map { task =>
        try {
          val taskInput = task.copyToTaskInput(documentData)
          TaskCreateRequested(flowContext.flowName, input.flowId, flowContext.teamCode, new ObjectId(),
            0, task.name(), task.taskType(), flowContext.priority, taskInput.toJsonString(), None, flowContext.source)
        } catch {
          case e: Throwable => throw new RuntimeException(task.name(), e)
        }
      }) match {
        case Failure(e) =>
          // The executed conditions are still raised beside the creation failure.
          FireBlackBoardCommand.EventRaised.taskcreationEx(
            BBConditionsExecuted(input.flowId, conditionList),
            FlowTaskInputCreationException(input.flowId, e.getCause.getMessage, e.getCause.getClass.getName, e.getCause.getMessage, e.getCause.stackTraceString)
          )

        case Success(requestedList) =>
          FireBlackBoardCommand.EventRaised(
            BBConditionsExecuted(input.flowId, conditionList),
            requestedList
          )
      }

    }


  }

  override def enableOutboundConnector = EnableOutboundConnectorCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    // The task is found by name, and its outbound connector is resolved for the flow's current
    // net. .get throws for an unknown task name.
    val task = flowContext.flow.findTask(input.taskName).get
    val connectorName = task.outbound(flowContext.netName).name()
    EnableOutboundConnectorCommand.EventRaised(
      OutboundConnectorEnabled(input.flowId, task.name(), connectorName)
    )
  }

  override def cancelFlow = CancelFlowCommand { input =>
    val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
    // A flow already in a terminal state only raises FlowAlreadyTerminated and sends no task
    // requests.
    if (flowContext.inTerminalState) {
      CancelFlowCommand.EventRaised.terminated(
        FlowAlreadyTerminated(input.flowId)
      )
    } else {
      // This selects every non-terminal task. resetAndDown, by contrast, selects only those with
      // isActive.
      val activeTasks = flowContext.containingTaskContextList.filterNot(_.inTerminalState)
      // With nothing left to wait for, the cancellation goes to the parent task for a child flow,
      // or is raised directly for a top-level flow.
      if (activeTasks.isEmpty) {
        // no active tasks. cancel right away.
        flowContext.parentTaskId match {
          case Some(parentTaskId) =>
            CancelFlowCommand.EventRaised.childCancelled(
              ChildFlowCancelled(input.flowId, input.reason, input.whoDidIt, input.sourceId, parentTaskId)
            )
          case None =>
            CancelFlowCommand.EventRaised.cancelled(
              FlowCancelled(input.flowId, input.reason, input.whoDidIt, input.sourceId)
            )
        }
      } else {
        val taskCancelledRequestedList = activeTasks.map { taskContext =>
          TaskCancelRequested(taskContext.taskId, input.reason, input.whoDidIt, input.sourceId)
        }
        // The flow becomes pending-cancelled, and each non-terminal task gets a cancel request
        // carrying the same reason, actor and source.
        CancelFlowCommand.EventRaised(
          FlowPendingCancelled(input.flowId, input.sourceId),
          taskCancelledRequestedList
        )

      }
    }
  }

  override def endFlow = EndFlowCommand { input =>
    EndFlowCommand.EventRaised(FlowEnded(input.flowId))
  }

  override def scheduleTimeout = ScheduleTimeoutCommand { input =>
    // The context is built straight from the flow id instead of through flowDomain, and only its
    // flowName is read for the scheduled event.
    val flowContext = FlowContext(input.flowId)
    ScheduleTimeoutCommand.EventRaised(
      FlowTimeoutScheduled(input.flowId, flowContext.flowName, input.state, input.at)
    )
  }

  override def cancelTimeout = CancelTimeoutCommand { input =>
    CancelTimeoutCommand.EventRaised(
      FlowTimeoutCancelled(input.flowId, input.state)
    )
  }

  override def satisfyTimeout = SatisfyTimeoutCommand { input =>
    SatisfyTimeoutCommand.EventRaised(
      FlowTimeoutSatisfied(input.flowId, input.state)
    )
  }

  /**
   * This and the next two handlers record a blackboard task's created, completed or cancelled
   * state by name, without reading the flow context.
   */
  override def recordBBTaskCreated = RecordBBTaskCreatedCommand { input =>
    RecordBBTaskCreatedCommand.EventRaised(
      BBTaskCreatedRecorded(input.flowId, input.taskName)
    )
  }

  override def recordBBTaskCompleted = RecordBBTaskCompletedCommand { input =>
    RecordBBTaskCompletedCommand.EventRaised(
      BBTaskCompletedRecorded(input.flowId, input.taskName)
    )

  }

  override def recordBBTaskCancelled = RecordBBTaskCancelledCommand { input =>
    RecordBBTaskCancelledCommand.EventRaised(
      BBTaskCancelledRecorded(input.flowId, input.taskName)
    )

  }
}
