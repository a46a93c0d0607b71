/*
 * Turns each task command's input into the domain events it raises, with one handler per command.
 * Most handlers look up the task's context through domainLogicRef.taskDomain.findTaskContext and
 * copy its flow id, name, parent or assignee into the event; the rest build events from the input
 * alone. Completion-style handlers run the context's exit check and choose among exception,
 * failed-check, child-completed and completed events. Pull-style handlers ask AllocationStrategy
 * or FlowRepo for the next task id and return it with the event as an Output. Handlers built with
 * .pre receive precomputed values such as the merged output or candidate task ids.
 */
package com.quamevex.valeydomain.commandset.task

import scala.util.{Failure, Success}

import com.quamevex.valeydomain.custom.{AllocationStrategy, TaskContext}
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.taskentry.{TaskEntryQuery, TaskEntryRow}
import com.quamevex.valeystream.stream._
import com.iteration3.Smile
import com.iteration3.smile.flow.Displayable
import com.iteration3.smile.{RichT, RichThrowable}
import com.quamevex.valey.enums.{TaskState, TaskType}

/**
 * Each override wraps a function in its command's builder; the function returns the EventRaised
 * value, and for pull-style commands a pair of EventRaised and Output.
 */
class TaskCommandSetCode(domainLogicRef: DomainLogicRef) extends TaskCommandSetCommands {

  /**
   * The context is looked up only for its flowId. .get throws when no context exists for the id,
   * so an unknown task id fails the command instead of raising an event; most handlers below
   * repeat this lookup-then-.get pattern.
   */
  override def addComment = AddCommentCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    AddCommentCommand.EventRaised(
      new CommentAddedToTask(taskContext.flowId, input.taskId, input.userName, input.comment))
  }

  override def addTag = AddTagCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    AddTagCommand.EventRaised(
      new TaskTagAdded(taskContext.flowId, input.taskId, input.key, input.value))
  }

  override def removeTag = RemoveTagCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    RemoveTagCommand.EventRaised(
      new TaskTagRemoved(taskContext.flowId, input.taskId, input.key))
  }

  override def removeTagValue = RemoveTagValueCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    RemoveTagValueCommand.EventRaised(
      new TaskTagValueRemoved(taskContext.flowId, input.taskId, input.key, input.value))
  }

  /**
   * TaskStarted takes taskId before flowId, while most events here lead with flowId, so keep the
   * argument order when editing.
   */
  override def start = StartCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    StartCommand.EventRaised(
      new TaskStarted(input.taskId, taskContext.flowId, taskContext.name))
  }

  /**
   * mergedOutput comes from the pre step, and .get throws if it produced none, so no
   * TaskOutputSaved is raised without output.
   */
  override def save = SaveCommand.pre { pre ⇒
    SaveCommand.EventRaised(
      new TaskOutputSaved(pre.input.taskId, pre.mergedOutput.get))
  }

  override def raiseException = RaiseExceptionCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    RaiseExceptionCommand.EventRaised(
      new TaskExecutionException(
        taskContext.flowId, input.taskId, input.exceptionSummary, input.exceptionDetails))
  }

  /**
   * The exit check outcome picks one of four events. A Failure gives TaskExitCheckException with
   * the message and stack trace, and a non-empty result lists its keys in TaskExitCheckFailed. An
   * empty result completes the task, as ChildTaskCompleted when it has a parent and TaskCompleted
   * otherwise. For example, a result with keys x and y yields TaskExitCheckFailed carrying those
   * two keys.
   */
  override def complete = CompleteCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    taskContext.exitCheck match {
      case Failure(e) ⇒
        CompleteCommand.EventRaised.exitEx(
          new TaskExitCheckException(
            taskContext.flowId, input.taskId, e.toString, e.stackTraceString))
      case Success(result) ⇒
        if (result.nonEmpty)
          CompleteCommand.EventRaised.exitFailed(
            new TaskExitCheckFailed(input.taskId, result.keySet.toList))
        else
          taskContext.parentTaskId match {
            case Some(parentTaskId) ⇒
              CompleteCommand.EventRaised
                .childCompleted(new ChildTaskCompleted(input.taskId, parentTaskId))

            case None ⇒
              CompleteCommand.EventRaised.completed(
                new TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
          }

    }
  }

  /**
   * Skips the exit check entirely and carries the input comment; only the parent or root split
   * decides which event is raised.
   */
  override def forceComplete = ForceCompleteCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get

    taskContext.parentTaskId match {
      case Some(parentTaskId) ⇒
        ForceCompleteCommand.EventRaised.childCompleted(
          new ChildTaskForceCompleted(input.taskId, parentTaskId, input.comment))

      case None ⇒
        ForceCompleteCommand.EventRaised.completed(
          new TaskForceCompleted(taskContext.task.name, input.taskId, taskContext.flowId, input.comment))
    }
  }

  /**
   * There is no context lookup, so an unknown task id still raises the request event.
   */
  override def completeIfPossible = CompleteIfPossibleCommand { input =>
    CompleteIfPossibleCommand.EventRaised(new TaskRequestToCompleteIfPossible(input.taskId))
  }

  /**
   * Records the task itself as sourceId and no user. The parent or root split mirrors
   * forceComplete, and here the child event also carries the flowId.
   */
  override def cancelIfPossible = CancelIfPossibleCommand { input =>
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get

    taskContext.parentTaskId match {
      case Some(parentTaskId) ⇒
        CancelIfPossibleCommand.EventRaised.child(new ChildTaskCancelled(taskContext.flowId, input.taskId, parentTaskId,
            reason="nudge cancel".option,
            whoDidIt=None,
            sourceId=input.taskId))
      case None ⇒
        CancelIfPossibleCommand.EventRaised(
          new TaskCancelled(taskContext.task.name, input.taskId, taskContext.flowId,
              reason="nudge cancel".option,
              whoDidIt=None,
              sourceId=input.taskId))
    }
  }

  /**
   * Passes input.taskId twice, the second time as the source id, so a direct cancel names the task
   * as its own source.
   */
  override def cancel = CancelCommand { input ⇒
    CancelCommand.EventRaised(
      new TaskCancelRequested(input.taskId, input.reason, input.whoDidIt, input.taskId))
  }

  /**
   * Unlike complete, this runs exitCheck against the merged output about to be saved, so the check
   * sees the new data. Every branch raises outputSavedEvent together with the outcome event.
   */
  override def saveAndComplete = SaveAndCompleteCommand.pre { pre ⇒
    val input = pre.input
    val outputJson = pre.mergedOutput.get
    val outputSavedEvent = new TaskOutputSaved(input.taskId, outputJson)

    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    taskContext.exitCheck(outputJson) match {
      case Failure(e) ⇒
        SaveAndCompleteCommand.EventRaised.exitEx(outputSavedEvent,
          new TaskExitCheckException(taskContext.flowId, input.taskId, e.toString, e.stackTraceString))

      case Success(result) ⇒
        // A non-empty result goes through the plain EventRaised constructor here rather than an
        // exitFailed variant, and it is still paired with the saved output.
        if (result.nonEmpty)
          SaveAndCompleteCommand.EventRaised(outputSavedEvent,
            new TaskExitCheckFailed(input.taskId, result.keySet.toList))
        else
          taskContext.parentTaskId match {
            case Some(parentTaskId) ⇒
              SaveAndCompleteCommand.EventRaised.childCompleted(outputSavedEvent,
                new ChildTaskCompleted(input.taskId, parentTaskId))

            case None ⇒
              SaveAndCompleteCommand.EventRaised.completed(outputSavedEvent,
                new TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
          }
    }
  }
  /**
   * Uses the same exit-check decision tree as complete, built from RecheckCommand variants, with
   * the check run against the context's current data.
   */
  override def recheck = RecheckCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    taskContext.exitCheck match {
      case Failure(e) ⇒
          RecheckCommand.EventRaised.exitEx(
            new TaskExitCheckException(taskContext.flowId, input.taskId, e.toString, e.stackTraceString))

      case Success(result) ⇒
        if (result.nonEmpty)
          RecheckCommand.EventRaised.exitFailed(
            new TaskExitCheckFailed(input.taskId, result.keySet.toList))
        else
          taskContext.parentTaskId match {
            case Some(parentTaskId) ⇒
              RecheckCommand.EventRaised
                .childCompleted(new ChildTaskCompleted(input.taskId, parentTaskId))

            case None ⇒
              RecheckCommand.EventRaised.completed(
                new TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
          }

    }
  }

  override def rescue = RescueCommand { input ⇒
    RescueCommand.EventRaised(
      new TaskRescueRequested(input.taskId, input.outputJson))
  }
  /**
   * TaskPriorityChanged records the old priority from the context and the new one from the input.
   * SELF, PROCESSOR, NOP and MANUAL tasks raise it alone. MI tasks add a
   * TaskPriorityChangeRequested for each active child task, and FLOW tasks add a
   * FlowPriorityChangeRequested for each active child flow, so inactive children keep their
   * priority. A task type outside these cases would throw a MatchError.
   */
  override def changePriority = ChangePriorityCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    val taskPriorityChanged =
      new TaskPriorityChanged(taskContext.flowId, input.taskId,
        taskContext.priority, input.priority, input.whoDidIt)

    taskContext.taskType match {

      case TaskType.SELF            | TaskType.PROCESSOR |
           TaskType.NOP             | TaskType.MANUAL ⇒
        ChangePriorityCommand.EventRaised(taskPriorityChanged)

      case TaskType.MI ⇒
        val childrenList = taskContext.childrenTaskContextList.filter(_.isActive).map { childTaskContext ⇒
          new TaskPriorityChangeRequested(childTaskContext.taskId, input.priority, input.whoDidIt)
        }

        ChangePriorityCommand.EventRaised.miParent(taskPriorityChanged, childrenList)

      case TaskType.FLOW ⇒
        val childPriorityChanged =
          taskContext.childFlowContext.filter(_.isActive).map { childFlowContext ⇒
            new FlowPriorityChangeRequested(childFlowContext.flowId, input.priority, input.whoDidIt)
          }
        ChangePriorityCommand.EventRaised.flowParent(taskPriorityChanged, childPriorityChanged)
    }
  }
  override def retry = RetryCommand { input ⇒
    RetryCommand.EventRaised(new TaskRetryRequested(input.taskId))
  }
  override def suspend = SuspendCommand { input ⇒
    SuspendCommand.EventRaised(new TaskSuspended(input.taskId, input.reason))
  }
  override def resume = ResumeCommand { input ⇒
    ResumeCommand.EventRaised(new TaskResumed(input.taskId))
  }
  /**
   * assignedUserName.get throws for a task with no assignee, so deallocating an unassigned task
   * fails the command.
   */
  override def deallocate = DeallocateCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    DeallocateCommand.EventRaised(
      new TaskDeallocated(taskContext.flowId, input.taskId, taskContext.assignedUserName.get, input.whoDidItUserName))
  }
  /**
   * Reads the user's task summaries from FlowRepo, keeps only those that belongsToUser accepts,
   * and raises one TaskDeallocated per remaining task. A user with no such tasks gets an empty
   * event list.
   */
  override def deallocateAll = DeallocateAllCommand { input ⇒
    val taskContextList = Smile.grab[FlowRepo].readUserTaskSummaryList(input.userName).map(TaskContext(_)).filter(_.belongsToUser)
    val eventList =
      for { taskContext ← taskContextList }
        yield new TaskDeallocated(taskContext.flowId, taskContext.taskId, taskContext.assignedUserName.get, input.whoDidItUserName)
    DeallocateAllCommand.EventRaised(eventList)
  }
  override def assign = AssignCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    AssignCommand.EventRaised(
      new TaskAllocated(taskContext.flowId, input.taskId, input.toUserName, input.whoDidItUserName))
  }
  /**
   * The previous assignee comes from the context via .get, so only an assigned task can be
   * reassigned; the event carries both the old and the new user names.
   */
  override def reassign = ReassignCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    ReassignCommand.EventRaised(
      new TaskReassigned(taskContext.flowId, input.taskId, taskContext.assignedUserName.get, input.toUserName, input.whoDidItUserName))
  }
  /**
   * Asks AllocationStrategy for the top task by flow name without a task name and allocates it to
   * the requesting user, who is also recorded as the one who did it.
   */
  override def pullAny = PullAnyCommand { input ⇒
    val retPair = AllocationStrategy.allocate(input.userName, input.fqFlowName).flatMap { topTaskId ⇒
      domainLogicRef.taskDomain.findTaskContext(topTaskId).map { taskContext ⇒
        val event = new TaskAllocated(taskContext.flowId, topTaskId, input.userName, input.userName.option)
        (taskContext, event)
      }.map { case (_, event) =>
        (event,topTaskId)
      }
    }

    // computed but not used: the result below allocates again
    val tuple = retPair match {
      case Some((event,taskId)) ⇒
        PullAnyCommand.EventRaised(event.option) -> PullAnyCommand.Output(taskId.option)
      case None ⇒
        PullAnyCommand.EventRaised(None) -> PullAnyCommand.Output(None)
    }

    val topTaskId = AllocationStrategy.allocate(input.userName, input.fqFlowName)

    val event = topTaskId.map { taskId ⇒
      val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
      new TaskAllocated(taskContext.flowId, taskId, input.userName, input.userName.option)
    }

    // Both the TaskAllocated event and the Output come from the allocation made on the line above;
    // when it yields no id, both are None.
    PullAnyCommand.EventRaised(event) -> PullAnyCommand.Output(topTaskId)
  }

  /**
   * Does not use AllocationStrategy.allocate. It reads the four-eyes flow id list for the user and
   * passes it, with the single team code wrapped in a list, to FlowRepo's top-task query. An empty
   * result raises no event and returns None.
   */
  override def pullForTeam = PullForTeamCommand { input ⇒
    val fourEyesFlowIdList = AllocationStrategy.readFourEyesFlowIdList(input.userName, input.fqFlowName, input.taskName)

    val topTaskId = Smile.grab[FlowRepo].readTopTaskIdToBePulled(List(input.teamCode), input.fqFlowName, input.taskName, input.userName, fourEyesFlowIdList)
    val event = topTaskId.map { taskId ⇒
      val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
      new TaskAllocated(taskContext.flowId, taskId, input.userName, input.userName.option)
    }

    PullForTeamCommand.EventRaised(event) -> PullForTeamCommand.Output(topTaskId)
  }

  /**
   * Allocation is narrowed by task name. An allocated id with no context throws at .get, and no id
   * leaves both the event and the Output as None.
   */
  override def pull = PullCommand { input ⇒
    val topTaskId = AllocationStrategy.allocate(input.userName, input.fqFlowName, input.taskName)
    val event = topTaskId.map { taskId ⇒
      val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
      new TaskAllocated(taskContext.flowId, taskId, input.userName, input.userName.option)
    }
    PullCommand.EventRaised(event) -> PullCommand.Output(topTaskId)
  }
  /**
   * Allocates the named task to the user directly, without consulting AllocationStrategy or
   * looking at the task's state.
   */
  override def pullTask = PullTaskCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    PullTaskCommand.EventRaised(new TaskAllocated(taskContext.flowId, input.taskId, input.userName, input.userName.option))
  }
  /**
   * Looks only at the user's non-suspended tasks. The first ALLOCATED one in the order the
   * repository returns is started without a new allocation. Otherwise the handler allocates by
   * flow and task name and raises allocation and start together; if nothing can be allocated, it
   * raises notFound and returns None.
   */
  override def startNext = StartNextCommand { input ⇒
    val assignedToUserTaskList = Smile.grab[FlowRepo].readUserTaskSummaryList(input.userName, input.fqFlowName, input.taskName).filterNot(_.suspended)
    assignedToUserTaskList.find(_.taskState == TaskState.ALLOCATED) match {
      case Some(task) ⇒
        StartNextCommand.EventRaised.started(
          new TaskStarted(task.taskId, task.flowId, input.taskName)) -> StartNextCommand.Output(task.taskId.option)
      case None ⇒
        // not found, make a pull request
        val topTaskId = AllocationStrategy.allocate(input.userName, input.fqFlowName, input.taskName)
        topTaskId match {
          case Some(taskId) ⇒
            val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
            StartNextCommand.EventRaised.allocatedStarted(
              new TaskAllocated(taskContext.flowId, taskId, input.userName, input.userName.option),
              new TaskStarted(taskId, taskContext.flowId, input.taskName)) -> StartNextCommand.Output(taskId.option)
          case None ⇒
            StartNextCommand.EventRaised.notFound() -> StartNextCommand.Output(None)
        }
    }
  }
  /**
   * Adds one check before the startNext logic: a non-suspended STARTED task takes precedence and
   * is returned with no event. Only after that does the handler start an ALLOCATED task or pull a
   * new one.
   */
  override def nextInline = NextInlineCommand { input ⇒
    val assignedToUserTaskList = Smile.grab[FlowRepo].readUserTaskSummaryList(input.userName, input.fqFlowName, input.taskName).filterNot(_.suspended)
    assignedToUserTaskList.find(_.taskState == TaskState.STARTED) match {
      case Some(task) ⇒
        NextInlineCommand.EventRaised.alreadyStarted() -> NextInlineCommand.Output(task.taskId.option)
      case None ⇒
        assignedToUserTaskList.find(_.taskState == TaskState.ALLOCATED) match {
          case Some(task) ⇒
            NextInlineCommand.EventRaised.started(
              new TaskStarted(task.taskId, task.flowId, input.taskName)) -> NextInlineCommand.Output(task.taskId.option)
          case None ⇒
            // nothing started or allocated, make a pull request
            val topTaskId = AllocationStrategy.allocate(input.userName, input.fqFlowName, input.taskName)
            topTaskId match {
              case Some(taskId) ⇒
                val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
                NextInlineCommand.EventRaised.allocatedStarted(
                  new TaskAllocated(taskContext.flowId, taskId, input.userName, input.userName.option),
                  new TaskStarted(taskId, taskContext.flowId, input.taskName)) ->
                  NextInlineCommand.Output(taskId.option)
              case None ⇒
                NextInlineCommand.EventRaised.notFound() -> NextInlineCommand.Output(None)
            }
        }
    }
  }
  /**
   * Candidate ids come precomputed from the pre step and are tried in the order started,
   * allocated, to-be-pulled. alreadyStartedOrNotFound serves both the first and the last case, so
   * callers tell them apart by the Output, which holds the started id or None.
   */
  override def nextInlineForTeam = NextInlineForTeamCommand.pre { pre ⇒
    val input = pre.input
    pre.alreadyStartedTaskId match {
      case Some(taskId) ⇒
        NextInlineForTeamCommand.EventRaised.alreadyStartedOrNotFound() -> NextInlineForTeamCommand.Output(taskId.option)
      case None ⇒
        pre.alreadyAllocatedTaskId match {
          case Some(taskId) ⇒
            val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
            NextInlineForTeamCommand.EventRaised.started(
              new TaskStarted(taskContext.taskId, taskContext.flowId, input.taskName)) ->
              NextInlineForTeamCommand.Output(taskId.option)
          case None ⇒
            pre.toBePulledTaskId match {
              case Some(taskId) ⇒
                val taskContext = domainLogicRef.taskDomain.findTaskContext(taskId).get
                NextInlineForTeamCommand.EventRaised.allocatedStarted(
                  new TaskAllocated(taskContext.flowId, taskId, input.userName, input.userName.option),
                  new TaskStarted(taskId, taskContext.flowId, input.taskName)) ->
                  NextInlineForTeamCommand.Output(taskId.option)
              case None ⇒
                NextInlineForTeamCommand.EventRaised.alreadyStartedOrNotFound() -> NextInlineForTeamCommand.Output(None)
            }
        }
    }
  }
  override def proceed = ProceedCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    ProceedCommand.EventRaised(
      new TaskProceedRequested(taskContext.flowId, input.taskId))
  }
  /**
   * The stall is keyed only by flow name, task name and net name; no task context is read here.
   */
  override def stall = StallCommand { input ⇒
    StallCommand.EventRaised(new TaskStallSet(input.fqFlowName, input.taskName, input.netName))
  }
  /**
   * Finds tasks in STALLED state for the flow and task name through a TaskEntryQuery. It re-raises
   * a TaskCreated for each one from its current context, together with TaskStallUnset. With no
   * stalled tasks, the created list is empty.
   */
  override def release = ReleaseCommand { input ⇒
    val q =
      TaskEntryQuery()
        .fqFlowName.is(input.fqFlowName)
        .taskName.is(input.taskName)
        .state.is(TaskState.STALLED)
    val list: List[TaskEntryRow] = q.find()

    val filteredList =
      // When netName is None, stalled tasks of every net for this flow and task are released.
      if (input.netName.isDefined)
        list.filter(_.flowEntry.netName == input.netName.get)
      else
        list

    val createdEventList =
      filteredList.map { row: TaskEntryRow ⇒
        val taskContext = TaskContext(row._id)
        val flowContext = taskContext.flowContext
        val displayId =
          // The cast throws ClassCastException when the task input is not Displayable. The display
          // id is derived from the task id string and the flow's document data.
          taskContext.input.asInstanceOf[Displayable].displayId(taskContext.taskId.toString, flowContext.documentData)
        new TaskCreated(flowContext.flowName, flowContext.flowId, flowContext.teamCode, taskContext.taskId, 0,
          taskContext.name, taskContext.task.label.option,
          taskContext.taskType.toNameString, taskContext.priority,
          taskContext.input.toJsonString, displayId,
          taskContext.parentTaskId, taskContext.source)
      }

    ReleaseCommand.EventRaised(new TaskStallUnset(input.fqFlowName, input.taskName, input.netName), createdEventList)
  }

  /**
   * Builds the same TaskCreated that release builds, for one task id, without querying its state
   * and without raising TaskStallUnset.
   */
  override def releaseOne = ReleaseOneCommand { input ⇒
    val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
    val flowContext = taskContext.flowContext
    val displayId =
      taskContext.input.asInstanceOf[Displayable].displayId(input.taskId.toString, flowContext.documentData)
    val tc = new TaskCreated(flowContext.flowName, flowContext.flowId, flowContext.teamCode, input.taskId, 0,
          taskContext.name, taskContext.task.label.option,
          taskContext.taskType.toNameString, taskContext.priority,
          taskContext.input.toJsonString, displayId,
          taskContext.parentTaskId, taskContext.source)
    ReleaseOneCommand.EventRaised(tc)
  }

  /**
   * The key joins the parent flow name and the task name with a dot, so parent a.b and task t give
   * a.b.t. unsetChildFlowNetName builds the same string, so the two must keep the same format to
   * refer to the same setting.
   */
  override def setChildFlowNetName = SetChildFlowNetNameCommand { input ⇒
    SetChildFlowNetNameCommand.EventRaised(
      new TaskChildFlowNetSet(s"${input.fqParentFlowName}.${input.taskName}",
                             input.childFlowNetName)
    )
  }

  override def unsetChildFlowNetName = UnsetChildFlowNetNameCommand { input ⇒
    UnsetChildFlowNetNameCommand.EventRaised(
      new TaskChildFlowNetUnset(s"${input.fqParentFlowName}.${input.taskName}")
    )
  }
}
