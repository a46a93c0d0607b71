/*
 * Projects task lifecycle events onto stored collections. Each handle overload takes one event
 * type with its EventContext and writes through the Query, Update and Writer helpers. The targets
 * are the task entry, deferred entries, deallocation records, tags, timeouts, stall rows or the
 * child-flow-net mapping. Most task-entry writes pair the change with a filter that excludes the
 * states in TASK_TERMINAL_STATE_LIST, so a finished, cancelled or reset task keeps its stored
 * state against later events. Completion, cancellation and force-completion also delete the task's
 * deferred entries. The object holds no state beyond that list; each handler reads and writes the
 * store directly and returns Unit.
 */
package com.quamevex.valeydomain.eventhandler.valeystream

import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStream.TaskGroup
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeystream.stream.TaskCreated
import com.iteration3.smile.stream.EventContext
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryRow
import com.quamevex.valeymongo.taskentry.TaskEntryUpdate
import com.quamevex.valeymongo.taskentry.TaskEntryWriter
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import play.api.libs.json.Json
import com.iteration3.smile._
import com.quamevex.valeystream.stream.TaskToBeAllocatedBySupervisor
import com.quamevex.valeystream.stream.TaskAllocated
import com.quamevex.valeystream.stream.ResourceUnavailble
import com.quamevex.valeystream.stream.TaskStarted
import com.quamevex.valeystream.stream.TaskReset
import com.quamevex.valeystream.stream.TaskOutputSaved
import com.quamevex.valeystream.stream.TaskExecutionException
import com.quamevex.valeystream.stream.TaskExitCheckException
import com.quamevex.valeystream.stream.TaskMapException
import com.quamevex.valeystream.stream.TaskReduceException
import com.quamevex.valeystream.stream.TaskGenericException
import com.quamevex.valeystream.stream.TaskPendingCancelled
import com.quamevex.valeystream.stream.TaskExitCheckFailed
import com.quamevex.valeystream.stream.TaskCompleted
import com.quamevex.valeymongo.deferredentry.DeferredEntryWriter
import com.quamevex.valeymongo.deferredentry.DeferredEntryQuery
import com.quamevex.valeystream.stream.ChildTaskCompleted
import com.quamevex.valeystream.stream.TaskCancelled
import com.quamevex.valeystream.stream.TaskDeferred
import com.quamevex.valeymongo.deferredentry.DeferredEntryUpdate
import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.TaskForceCompleted
import com.quamevex.valeystream.stream.ChildTaskForceCompleted
import com.quamevex.valeystream.stream.TaskPriorityChanged
import com.quamevex.valeystream.stream.TaskSuspended
import com.quamevex.valeystream.stream.TaskResumed
import com.quamevex.valeystream.stream.TaskDeallocated
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryRow
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryWriter
import com.quamevex.valeystream.stream.TaskReassigned
import com.quamevex.valeymongo.tasktag.TaskTagQuery
import com.quamevex.valeymongo.tasktag.TaskTagWriter
import com.quamevex.valeystream.stream.TaskTagAdded
import com.quamevex.valeystream.stream.TaskTagRemoved
import com.quamevex.valeystream.stream.TaskTagValueRemoved
import com.quamevex.valeymongo.tasktag.TaskTagRow
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryRow
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryWriter
import com.quamevex.valeystream.stream.TaskTimeoutScheduled
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryQuery
import com.quamevex.valeystream.stream.TaskTimeoutCancelled
import com.quamevex.valeystream.stream.TaskTimeoutSatisfied
import com.quamevex.valeystream.stream.TaskStalled
import com.quamevex.valeymongo.taskstalled.TaskStalledRow
import com.quamevex.valeymongo.taskstalled.TaskStalledWriter
import com.quamevex.valeystream.stream.TaskStallSet
import com.quamevex.valeystream.stream.TaskStallUnset
import com.quamevex.valeymongo.taskstalled.TaskStalledQuery
import com.quamevex.valeystream.stream.TaskChildFlowNetSet
import com.quamevex.valeymongo.flowtasktochildflownetentry.FlowTaskToChildFlowNetEntryQuery
import com.quamevex.valeymongo.flowtasktochildflownetentry.FlowTaskToChildFlowNetEntryUpdate
import com.quamevex.valeymongo.flowtasktochildflownetentry.FlowTaskToChildFlowNetEntryWriter
import com.quamevex.valeystream.stream.TaskChildFlowNetUnset
import com.quamevex.valeystream.stream.TaskToBePulled

object TaskValeyStreamEventHandlerCode extends TaskGroup {

  /**
   * States that end a task here. Every filtered handler matches nothing once a task holds one of
   * these, so a TaskStarted arriving after TaskCompleted leaves the row at COMPLETED. RESET is
   * included, so after TaskReset only TaskCreated, whose update has no state filter, moves the
   * task's state again.
   */
  val TASK_TERMINAL_STATE_LIST = List(
    TaskState.COMPLETED,
    TaskState.FORCE_COMPLETED,
    TaskState.CANCELLED,
    TaskState.RESET)

  /**
   * Either re-creates a task whose id is already stored or inserts a fresh row. context.timestamp
   * becomes creationTime only on the insert path.
   */
  override def handle(event: TaskCreated, context: EventContext): Unit = {
    if (TaskEntryQuery.idExists(event.taskId)) {
      // Updating an existing task

      val q = TaskEntryQuery.withId(event.taskId)
      // Only the state is written and no terminal filter applies. A COMPLETED or RESET task with
      // the same id therefore goes back to CREATED, while its input, output, assignee and other
      // fields stay as they were.
      val u = TaskEntryUpdate().state.set(TaskState.CREATED)

      TaskEntryWriter().updateOne(q, u)
    } else {
      // Creating a new task

      val rootFlowId = FlowEntryQuery
        .withId(event.flowId)
        .findOne
        .map(_.rootFlowId)

      // Throws if inputData does not parse to a JSON object. If the flow entry is missing,
      // rootFlowId is stored as null. fqTaskName joins with a dot, so flow "orders" and
      // task "approve" give "orders.approve".
      val row = TaskEntryRow(_id = event.taskId).copy(
        fqFlowName = event.fqFlowName,
        taskName = event.taskName,
        fqTaskName = event.fqFlowName + "." + event.taskName,
        taskType = event.taskType,
        priority = event.priority,
        state = TaskState.CREATED,
        inputData = event.inputData.parseToJsObject.get.toDocument,
        outputData = Json.obj().toDocument,
        flowEntry_oid = event.flowId,
        rootFlowId = rootFlowId.orNull,
        teamCode = event.teamCode,
        parentTaskEntry_oid = event.parentTaskId,
        creationTime = context.timestamp,
        source = event.source)

      TaskEntryWriter().insert(row)
    }
  }

  override def handle(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit = {
    // If the id is unknown or the task is terminal, the filter matches no row and the event has no
    // effect. The handlers below follow the same pattern inline; updateState is the shared form of
    // it.
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.TO_BE_ALLOCATED)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskToBePulled, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.TO_BE_PULLED)

    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * State and assignee go in one update, so a terminal task gets neither.
   */
  override def handle(event: TaskAllocated, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate()
      .state.set(TaskState.ALLOCATED)
      .assignedUserName.set(event.userName)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: ResourceUnavailble, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.RESOURCE_UNAVAILABLE)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskStarted, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.STARTED)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskReset, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.RESET)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskOutputSaved, context: EventContext): Unit = {
    // Reads the current row without the terminal filter. Throws if the task id is unknown, and the
    // next lines throw if the stored or given output cannot be turned into a JSON object.
    val taskRow = TaskEntryQuery.findById(event.taskId).get
    val existingOutput = taskRow.outputData.toJsObject
    val givenOutput = event.output.parseToJsObject.get

    // ++ is a shallow merge where the event's keys win on conflict: {"a":1,"b":2} merged with
    // {"b":3} gives {"a":1,"b":3}. Nested objects under the same key are replaced whole, not
    // merged.
    val mergedOutput = existingOutput ++ givenOutput // merge two JsObjects

    // The merged output is written only while the task is not terminal, and the state moves to
    // PARTIALLY_COMPLETED in the same update.
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate()
      .outputData.set(mergedOutput.toDocument)
      .state.set(TaskState.PARTIALLY_COMPLETED)

    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * Execution, exit-check, map, reduce and generic exceptions all set the same EXCEPTION_Q state.
   * Only the state is written, so the task row does not show which kind occurred.
   */
  override def handle(event: TaskExecutionException, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskExitCheckException, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskMapException, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskReduceException, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskGenericException, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskPendingCancelled, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.PENDING_CANCELLED)

    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * An exit check that fails, rather than throwing, moves the task to EXIT_Q instead of
   * EXCEPTION_Q.
   */
  override def handle(event: TaskExitCheckFailed, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.EXIT_Q)
  }

  override def handle(event: TaskCompleted, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.COMPLETED)

    // Remove if there is any reference of this task from the deferred list
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    // The removal runs even when the state update matched nothing, for example for a task already
    // cancelled, so the task's deferred entries are cleared in either case.
    DeferredEntryWriter().remove(q)
  }

  /**
   * Child completion, cancellation and force-completion are handled exactly like their direct
   * counterparts.
   */
  override def handle(event: ChildTaskCompleted, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.COMPLETED)

    // Remove if there is any reference of this task from the deferred list
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: TaskCancelled, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.CANCELLED)

    // Remove if there is any reference of this task from the deferred list
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  /**
   * The fully qualified name is built with the same dot join as TaskCreated, and the till time is
   * stored as the entry's timestamp.
   */
  override def handle(event: TaskDeferred, context: EventContext): Unit = {
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    val u = DeferredEntryUpdate()
      .flowId.set(event.flowId)
      .counter.set(event.counter)
      .checkAgain.set(event.checkAgain)
      .fqTaskName.set(event.flowName + "." + event.taskName)
      .timestamp.set(event.till)

    // Upsert keyed on taskId: the first TaskDeferred for a task creates the entry, and later ones
    // overwrite flow id, counter, checkAgain, name and timestamp rather than adding entries.
    DeferredEntryWriter().upsertOne(q, u)
  }

  override def handle(event: ChildTaskCancelled, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.CANCELLED)

    // Remove if there is any reference of this task from the deferred list
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: TaskForceCompleted, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.FORCE_COMPLETED)

    // Remove if there is any reference of this task from the deferred list
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: ChildTaskForceCompleted, context: EventContext): Unit = {
    updateState(event.taskId, TaskState.FORCE_COMPLETED)

    // Remove if there is any reference of this task from the deferred list
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  /**
   * Used by exit-check failure and by all terminal handlers. The notIn filter means a terminal
   * task never moves to another state through here: TaskCancelled after TaskCompleted leaves it
   * COMPLETED.
   */
  private def updateState(taskId: Id, taskState: TaskState): Unit = {
    val q = TaskEntryQuery.withId(taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(taskState)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskPriorityChanged, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    // Only the priority changes. A terminal task keeps its old priority.
    val u = TaskEntryUpdate().priority.set(event.to)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskSuspended, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    // Sets the flag to true. TaskResumed removes the field instead of writing false.
    val u = TaskEntryUpdate().suspended.set(true)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskResumed, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().suspended.unset

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskDeallocated, context: EventContext): Unit = {
    // The deallocation record is built from the row as it stood before the update below. It is
    // written only when the task exists and has an assignee, and it is saved whether or not the
    // task is terminal.
    TaskEntryQuery.findById(event.taskId).foreach { taskRow =>
      taskRow.assignedUserName.foreach { userName =>
        val row = new DeallocateEntryRow(
          flowEntry_oid = taskRow.flowEntry_oid,
          taskEntry_oid = event.taskId,
          userName = userName)

        DeallocateEntryWriter().save(row)
      }
    }

    // Clearing the assignee also discards any partial output merged in by TaskOutputSaved,
    // replacing it with an empty JSON object. The state itself is left unchanged.
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate()
      .assignedUserName.unset
      .outputData.set(Json.obj().toDocument)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskReassigned, context: EventContext): Unit = {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    // Only the assignee changes. Unlike TaskDeallocated, no record of the previous user is kept
    // and the output stays.
    val u = TaskEntryUpdate().assignedUserName.set(event.toUserName)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskTagAdded, context: EventContext): Unit = {
    // Insert only if the same tag is not already present
    val q = TaskTagQuery()
      .taskEntry_oid.is(event.taskId)
      .key.is(event.key)
      .value.is(event.value)

    // Deduplication is on the task, key and value triple, so one key can hold several values: tags
    // color=red and color=blue coexist, while a second color=red is skipped.
    if (q.notExists) {
      val row = TaskTagRow(
        flowEntry_oid = event.flowId,
        taskEntry_oid = event.taskId,
        key = event.key,
        value = event.value)

      TaskTagWriter().save(row)
    }
  }

  override def handle(event: TaskTagRemoved, context: EventContext): Unit = {
    // Remove all values associated with a key

    val q = TaskTagQuery()
      .taskEntry_oid.is(event.taskId)
      .key.is(event.key)

    TaskTagWriter().remove(q)
  }

  override def handle(event: TaskTagValueRemoved, context: EventContext): Unit = {
    // Remove a key-value pair

    val q = TaskTagQuery()
      .taskEntry_oid.is(event.taskId)
      .key.is(event.key)
      .value.is(event.value)

    // Unlike TaskTagRemoved, other values under the same key survive.
    TaskTagWriter().remove(q)
  }

  override def handle(event: TaskTimeoutScheduled, context: EventContext): Unit = {
    // Each scheduled timeout is a separate row tied to the task and to the state it watches. The
    // event's state id is converted with TaskState.withId.
    val row = TaskTimeoutEntryRow(
      flowEntry_oid = event.flowId,
      taskEntry_oid = event.taskId,
      fqTaskName = event.taskFqName,
      taskState = TaskState.withId(event.state),
      timeout = event.at)

    TaskTimeoutEntryWriter().insert(row)
  }

  /**
   * Deletes every timeout row for this task and state pair. Timeouts scheduled for other states of
   * the same task stay.
   */
  override def handle(event: TaskTimeoutCancelled, context: EventContext): Unit = {
    val q = TaskTimeoutEntryQuery()
      .taskEntry_oid.is(event.taskId)
      .taskState.is(TaskState.withId(event.state))

    TaskTimeoutEntryWriter().remove(q)
  }

  /**
   * A satisfied timeout is removed exactly like a cancelled one, so the stored data does not show
   * which happened.
   */
  override def handle(event: TaskTimeoutSatisfied, context: EventContext): Unit = {
    val q = TaskTimeoutEntryQuery()
      .taskEntry_oid.is(event.taskId)
      .taskState.is(TaskState.withId(event.state))

    TaskTimeoutEntryWriter().remove(q)
  }

  /**
   * Builds the same row as TaskCreated's insert path, but with state STALLED. There is no check
   * for an existing id first.
   */
  override def handle(event: TaskStalled, context: EventContext): Unit = {
    val rootFlowId = FlowEntryQuery
      .withId(event.flowId)
      .findOne
      .map(_.rootFlowId)

    val row = TaskEntryRow(_id = event.taskId).copy(
      fqFlowName = event.fqFlowName,
      taskName = event.taskName,
      fqTaskName = event.fqFlowName + "." + event.taskName,
      taskType = event.taskType,
      priority = event.priority,
      state = TaskState.STALLED,
      inputData = event.inputData.parseToJsObject.get.toDocument,
      outputData = Json.obj().toDocument,
      flowEntry_oid = event.flowId,
      rootFlowId = rootFlowId.orNull,
      teamCode = event.teamCode,
      parentTaskEntry_oid = event.parentTaskId,
      creationTime = context.timestamp,
      source = event.source)

    TaskEntryWriter().insert(row)
  }

  override def handle(event: TaskStallSet, context: EventContext): Unit = {
    // One row per event, stamped with the event time. Repeated stalls for the same flow, task and
    // net each insert their own row.
    val row = TaskStalledRow(
      fqFlowName = event.fqFlowName,
      taskName = event.taskName,
      netName = event.netName,
      stalledAt = context.timestamp)

    TaskStalledWriter().insert(row)
  }

  override def handle(event: TaskStallUnset, context: EventContext): Unit = {
    // With a net name, only that net's stall rows for the flow and task are removed. Without one,
    // every stall row for the flow and task goes, whatever its net.
    event.netName match {
      case Some(netName) =>
        val q = TaskStalledQuery()
          .fqFlowName.is(event.fqFlowName)
          .taskName.is(event.taskName)
          .netName.is(netName)

        TaskStalledWriter().remove(q)
      case None =>
        val q = TaskStalledQuery()
          .fqFlowName.is(event.fqFlowName)
          .taskName.is(event.taskName)

        TaskStalledWriter().remove(q)
    }
  }

  override def handle(event: TaskChildFlowNetSet, context: EventContext): Unit = {
    val q = FlowTaskToChildFlowNetEntryQuery()
      .fqTaskName.is(event.fqTaskName)
    val u = FlowTaskToChildFlowNetEntryUpdate()
      .netName.set(event.childFlowNetName)

    // Upsert keyed on fqTaskName keeps one net name per task name, and a later set replaces the
    // earlier one. TaskChildFlowNetUnset deletes the mapping by the same key.
    FlowTaskToChildFlowNetEntryWriter().upsertOne(q, u)
  }

  override def handle(event: TaskChildFlowNetUnset, context: EventContext): Unit = {
    val q = FlowTaskToChildFlowNetEntryQuery()
      .fqTaskName.is(event.fqTaskName)

    FlowTaskToChildFlowNetEntryWriter().remove(q)
  }
}
