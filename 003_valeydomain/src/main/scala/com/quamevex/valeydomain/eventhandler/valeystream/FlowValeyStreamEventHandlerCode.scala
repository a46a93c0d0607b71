/*
 * Projects flow-stream events onto stored collections: flow entries, connectors, tags, flow
 * timeouts, stall settings, per-flow condition sets, default net names and future comments. Each
 * handler builds a query and an update and hands them to the matching writer, and no handler keeps
 * state in memory between events. Most flow-entry handlers add a filter that excludes terminal
 * states, so once a flow is completed, force-completed, cancelled or reset, later status, data,
 * priority or link events leave its row untouched. When a flow ends and the cleanup flag is on,
 * every stored record for a root flow and, recursively, its sub-flows is deleted.
 */
package com.quamevex.valeydomain.eventhandler.valeystream

import com.iteration3.smile._
import com.iteration3.smile.flow.Flow
import com.iteration3.smile.stream.EventContext
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeymongo.condition.ConditionQuery
import com.quamevex.valeymongo.condition.ConditionUpdate
import com.quamevex.valeymongo.condition.ConditionWriter
import com.quamevex.valeymongo.connector.ConnectorQuery
import com.quamevex.valeymongo.connector.ConnectorUpdate
import com.quamevex.valeymongo.connector.ConnectorWriter
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryQuery
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryWriter
import com.quamevex.valeymongo.defaultflownetnameentry.DefaultFlowNetNameEntryQuery
import com.quamevex.valeymongo.defaultflownetnameentry.DefaultFlowNetNameEntryUpdate
import com.quamevex.valeymongo.defaultflownetnameentry.DefaultFlowNetNameEntryWriter
import com.quamevex.valeymongo.deferredentry.DeferredEntryQuery
import com.quamevex.valeymongo.deferredentry.DeferredEntryWriter
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import com.quamevex.valeymongo.flowentry.FlowEntryRow
import com.quamevex.valeymongo.flowentry.FlowEntryUpdate
import com.quamevex.valeymongo.flowentry.FlowEntryWriter
import com.quamevex.valeymongo.flowstalled.FlowStalledQuery
import com.quamevex.valeymongo.flowstalled.FlowStalledUpdate
import com.quamevex.valeymongo.flowstalled.FlowStalledWriter
import com.quamevex.valeymongo.flowtag.FlowTagQuery
import com.quamevex.valeymongo.flowtag.FlowTagRow
import com.quamevex.valeymongo.flowtag.FlowTagWriter
import com.quamevex.valeymongo.flowtimeoutentry.FlowTimeoutEntryQuery
import com.quamevex.valeymongo.flowtimeoutentry.FlowTimeoutEntryRow
import com.quamevex.valeymongo.flowtimeoutentry.FlowTimeoutEntryWriter
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryQuery
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryRow
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryWriter
import com.quamevex.valeymongo.retrycounter.RetryCounterQuery
import com.quamevex.valeymongo.retrycounter.RetryCounterWriter
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryWriter
import com.quamevex.valeymongo.tasktag.TaskTagQuery
import com.quamevex.valeymongo.tasktag.TaskTagWriter
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryQuery
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryWriter
import com.quamevex.valeystream.stream.BBConditionsExecuted
import com.quamevex.valeystream.stream.BBTaskCancelledRecorded
import com.quamevex.valeystream.stream.BBTaskCompletedRecorded
import com.quamevex.valeystream.stream.BBTaskCreatedRecorded
import com.quamevex.valeystream.stream.ChildFlowCancelled
import com.quamevex.valeystream.stream.ChildFlowCompleted
import com.quamevex.valeystream.stream.ChildFlowForceCompleted
import com.quamevex.valeystream.stream.CommentAddedToTaskLater
import com.quamevex.valeystream.stream.FlowCancelled
import com.quamevex.valeystream.stream.FlowCompleted
import com.quamevex.valeystream.stream.FlowConnectorException
import com.quamevex.valeystream.stream.FlowConnectorFired
import com.quamevex.valeystream.stream.FlowCreated
import com.quamevex.valeystream.stream.FlowDefaultNetSet
import com.quamevex.valeystream.stream.FlowDefaultNetUnset
import com.quamevex.valeystream.stream.FlowDocumentUpdated
import com.quamevex.valeystream.stream.FlowEnded
import com.quamevex.valeystream.stream.FlowExitCheckException
import com.quamevex.valeystream.stream.FlowExitCheckFailed
import com.quamevex.valeystream.stream.FlowForceCompleted
import com.quamevex.valeystream.stream.FlowGenericException
import com.quamevex.valeystream.stream.FlowPendingCancelled
import com.quamevex.valeystream.stream.FlowPriorityChanged
import com.quamevex.valeystream.stream.FlowReset
import com.quamevex.valeystream.stream.FlowResetLinked
import com.quamevex.valeystream.stream.FlowStallAllNetSet
import com.quamevex.valeystream.stream.FlowStallAllNetUnset
import com.quamevex.valeystream.stream.FlowStallNetSet
import com.quamevex.valeystream.stream.FlowStallNetUnset
import com.quamevex.valeystream.stream.FlowStalled
import com.quamevex.valeystream.stream.FlowTagAdded
import com.quamevex.valeystream.stream.FlowTagRemoved
import com.quamevex.valeystream.stream.FlowTagValueRemoved
import com.quamevex.valeystream.stream.FlowTaskInputCreationException
import com.quamevex.valeystream.stream.FlowTimeoutCancelled
import com.quamevex.valeystream.stream.FlowTimeoutSatisfied
import com.quamevex.valeystream.stream.FlowTimeoutScheduled
import com.quamevex.valeystream.stream.OutboundConnectorEnabled
import com.quamevex.valeystream.stream.TaskCreationException
import com.quamevex.valeystream.ValeyStreamObject

/**
 * Event-handler group for flow events; each handle overload reacts to one event type and writes
 * through the store's query, update and writer builders.
 */
object FlowValeyStreamEventHandlerCode extends ValeyStream.FlowGroup {

  /**
   * Read on first use only; when the configuration key is absent the default of true turns cleanup
   * on for every FlowEnded event.
   */
  lazy val cleanDataOnFlowEnd: Boolean = ValeyStreamObject.conf.getBoolean("clean.data.on.flow.end").getOrElse(true)

  /**
   * If a row with this id already exists, such as one inserted by the FlowStalled handler, only
   * its state changes to CREATED and its stored data, root and parent link are kept; otherwise a
   * full row is built from the event and inserted.
   */
  override def handle(event: FlowCreated, context: EventContext): Unit = {
    if (FlowEntryQuery.idExists(event.flowId)) {
      val q = FlowEntryQuery.withId(event.flowId)
      val u = FlowEntryUpdate()
        .state.set(FlowState.CREATED)
      FlowEntryWriter().updateOne(q, u)

    } else {
      // The .get assumes documentData parses as a JSON object; a parse failure makes this handler
      // throw before anything is written.
      val data = event.documentData.parseToJsObject.get.toDocument

      // A sub-flow inherits the root of the task that spawned it; with no parent task, or a parent
      // task id that finds no row, the flow is its own root. Example: parent task T has rootFlowId
      // R, so this flow gets R; no parentTaskId gives event.flowId.
      val rootFlowId = event
        .parentTaskId
        .flatMap( pid => TaskEntryQuery.withId(pid).findOne().map(_.rootFlowId) )
        .getOrElse(event.flowId)

      // data and initData start as the same document; only data is changed afterwards by
      // FlowDocumentUpdated, so initData keeps the creation-time values.
      val row =
        FlowEntryRow(event.flowId).copy(
          fqFlowName = event.fqFlowName,
          rootFlowId = rootFlowId,
          teamCode = event.teamCode,
          netName = event.netName,
          priority = event.priority,
          state = FlowState.CREATED,
          data = data,
          initData = data,
          cid = event.cid,
          parentTaskEntry_oid = event.parentTaskId,
          source = event.source,
          createdBy = event.whoCreated,
        )

      FlowEntryWriter().insert(row)
    }
  }

  /**
   * Upsert creates the connector row for this flow and connector name on the first enabled task,
   * and later events push more task names onto the same row.
   */
  override def handle(event: OutboundConnectorEnabled, context: EventContext): Unit = {
    val q = ConnectorQuery()
      .flowEntry_oid.is(event.flowId)
      .connectorName.is(event.connectorName)

    val u = ConnectorUpdate()
      .taskNameList.push(event.taskName)

    ConnectorWriter().upsertOne(q, u)
  }

  /**
   * Firing removes the whole connector row for the flow and connector name, including its task
   * name list.
   */
  override def handle(event: FlowConnectorFired, context: EventContext): Unit = {
    val q = ConnectorQuery()
      .flowEntry_oid.is(event.flowId)
      .connectorName.is(event.connectorName)

    ConnectorWriter().remove(q)
  }

  /**
   * Guard list for the notIn filters below: an update matches nothing once a flow's state is one
   * of these four.
   */
  val FLOW_TERMINAL_STATE_LIST = List(FlowState.COMPLETED, FlowState.FORCE_COMPLETED, FlowState.CANCELLED, FlowState.RESET)

  /**
   * With the terminal-state filter, a COMPLETED event arriving after e.g. CANCELLED matches no
   * row, so the first terminal state wins.
   */
  override def handle(event: FlowCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(FlowState.COMPLETED)

    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * Same outcome as FlowCompleted: the child flow's own row moves to COMPLETED unless already
   * terminal.
   */
  override def handle(event: ChildFlowCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(FlowState.COMPLETED)

    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * The current row is read without the state filter, so the merge is computed even for a terminal
   * flow, but the guarded update then writes nothing. The .get assumes the row exists.
   */
  override def handle(event: FlowDocumentUpdated, context: EventContext): Unit = {
    val flowRow = FlowEntryQuery.findById(event.flowId).get

    val existingData = flowRow.data.toJsObject
    val givenData    = event.data.parseToJsObject.get
    // JsObject ++ merges top-level keys with the event's values winning. Example: stored {a:1,b:2}
    // plus given {b:3,c:4} gives {a:1,b:3,c:4}; nested objects are replaced, not merged.
    val merged         = existingData ++ givenData

    val q = FlowEntryQuery.withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate()
      .data.set(merged.toDocument)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * PENDING_CANCELLED is not in the terminal list, so a later FlowCancelled or FlowCompleted can
   * still move the flow on.
   */
  override def handle(event: FlowPendingCancelled, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.PENDING_CANCELLED)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowCancelled, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.CANCELLED)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * RESET is itself terminal; after this no guarded handler changes the row.
   */
  override def handle(event: FlowReset, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.RESET)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: ChildFlowCancelled, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.CANCELLED)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * EXIT_Q is not terminal, so later events can still complete, cancel or reset the flow.
   */
  override def handle(event: FlowExitCheckFailed, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.EXIT_Q)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * This and the four exception handlers that follow all map their event to the same EXCEPTION_Q
   * state, which is not terminal.
   */
  override def handle(event: FlowExitCheckException, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.EXCEPTION_Q)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowConnectorException, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.EXCEPTION_Q)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowTaskInputCreationException, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.EXCEPTION_Q)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskCreationException, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.EXCEPTION_Q)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowGenericException, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.EXCEPTION_Q)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * FORCE_COMPLETED is terminal, so a later COMPLETED event for the same flow is ignored.
   */
  override def handle(event: FlowForceCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.FORCE_COMPLETED)
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: ChildFlowForceCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().state.set(FlowState.FORCE_COMPLETED)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * Priority is only changed on flows that are not yet terminal.
   */
  override def handle(event: FlowPriorityChanged, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().priority.set(event.to)
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * Unsetting the parent link makes this flow look like a root to the FlowEnded check, so its end
   * can trigger cleanup.
   */
  override def handle(event: FlowResetLinked, context: EventContext): Unit = {
    val q = FlowEntryQuery.withId(event.flowId).state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate().parentTaskEntry_oid.unset()
    FlowEntryWriter().updateOne(q, u)
  }

  /**
   * Depth-first: for each task of the flow, every flow whose parentTaskEntry_oid is that task is
   * cleaned first, then this flow's own records are removed. Recursion depth equals the nesting
   * depth of sub-flows.
   */
  private def cleanUpFlowData(flowId: Id): Unit = {
    val taskRowList = TaskEntryQuery()
      .flowEntry_oid.is(flowId)
      .find()

    taskRowList.foreach { taskRow =>
      val subFlowRowList = FlowEntryQuery()
        .parentTaskEntry_oid.is(taskRow._id)
        .find()

      subFlowRowList.foreach { subFlowRow =>
        cleanUpFlowData(subFlowRow._id)
      }
    }

    // Each removal is keyed by the flow id; two collections name the field flowId instead of
    // flowEntry_oid.
    FlowTimeoutEntryWriter()  .remove(FlowTimeoutEntryQuery  ().flowEntry_oid.is(flowId))
    TaskTimeoutEntryWriter()  .remove(TaskTimeoutEntryQuery  ().flowEntry_oid.is(flowId))
    TaskTagWriter()           .remove(TaskTagQuery           ().flowEntry_oid.is(flowId))
    FlowTagWriter()           .remove(FlowTagQuery           ().flowEntry_oid.is(flowId))
    DeferredEntryWriter()     .remove(DeferredEntryQuery     ().flowId       .is(flowId))
    DeallocateEntryWriter()   .remove(DeallocateEntryQuery   ().flowEntry_oid.is(flowId))
    ConnectorWriter()         .remove(ConnectorQuery         ().flowEntry_oid.is(flowId))
    ConditionWriter()         .remove(ConditionQuery         ().flowId       .is(flowId))

    // Task ids must be collected while the task rows still exist, because retry counters are keyed
    // by task id and the task rows are deleted just after.
    val taskIdList = TaskEntryQuery()
      .flowEntry_oid.is(flowId)
      .findIdOnly
      .map(_._id)

    RetryCounterWriter()      .remove(RetryCounterQuery      ().taskId       .in(taskIdList))
    // Task rows go only after the retry counters, since the counter query depends on their ids.
    TaskEntryWriter()         .remove(TaskEntryQuery         ().flowEntry_oid.is(flowId))
    FlowEntryWriter().removeById(flowId)
    FutureCommentEntryWriter().remove(FutureCommentEntryQuery().flowId       .is(flowId))
  }

  /**
   * Does nothing unless cleanDataOnFlowEnd is true; cleanup only starts from a root flow and
   * reaches sub-flows through recursion.
   */
  override def handle(event: FlowEnded, context: EventContext): Unit = {
    if (cleanDataOnFlowEnd) {
      /**
       * We care about root flows only.
       * For root flow, parentTaskEntry_oid doesn't exist. Trick to check if doesn't exist:
       *
       * Check that parentTaskEntry_oid exists, negate it.
       */
      if (FlowEntryQuery()._id.is(event.flowId).parentTaskEntry_oid.exists.notExists)
        // The condition is also true when no row with this id exists; cleanup then runs its
        // removals and finds nothing to delete.
        cleanUpFlowData(event.flowId)
    }
  }

  /**
   * Check-then-save keeps one row per flow, key and value; the same key may hold several distinct
   * values as separate rows.
   */
  override def handle(event: FlowTagAdded, context: EventContext): Unit = {
    val q = FlowTagQuery()
      .flowEntry_oid.is(event.flowId)
      .key.is(event.key)
      .value.is(event.value)

    if (q.notExists()) {
      val row = FlowTagRow(
        flowEntry_oid = event.flowId,
        key    = event.key,
        value  = event.value,
      )

      FlowTagWriter().save(row)
    }
  }

  /**
   * Removes every value stored under the key, unlike FlowTagValueRemoved, which removes one key
   * and value pair.
   */
  override def handle(event: FlowTagRemoved, context: EventContext): Unit = {
    val q = FlowTagQuery()
      .flowEntry_oid.is(event.flowId)
      .key.is(event.key)

    FlowTagWriter().remove(q)
  }

  override def handle(event: FlowTagValueRemoved, context: EventContext): Unit = {
    val q = FlowTagQuery()
      .flowEntry_oid.is(event.flowId)
      .key.is(event.key)
      .value.is(event.value)

    FlowTagWriter().remove(q)
  }

  /**
   * One row per scheduled timeout; the state id from the event is converted with FlowState.withId,
   * which is also used to match rows on cancel or satisfy.
   */
  override def handle(event: FlowTimeoutScheduled, context: EventContext): Unit = {
    val row = FlowTimeoutEntryRow(
      flowEntry_oid = event.flowId,
      fqFlowName    = event.flowName,
      flowState     = FlowState.withId(event.state),
      timeout       = event.at,
    )

    FlowTimeoutEntryWriter().insert(row)
  }

  /**
   * Removes every timeout row for this flow and state, so two timeouts scheduled for the same
   * state are both removed.
   */
  override def handle(event: FlowTimeoutCancelled, context: EventContext): Unit = {
    val q = FlowTimeoutEntryQuery()
      .flowEntry_oid.is(event.flowId)
      .flowState.is(FlowState.withId(event.state))

    FlowTimeoutEntryWriter().remove(q)
  }

  /**
   * Handled exactly like a cancellation: the satisfied timeout's rows for this flow and state are
   * deleted.
   */
  override def handle(event: FlowTimeoutSatisfied, context: EventContext): Unit = {
    val q = FlowTimeoutEntryQuery()
      .flowEntry_oid.is(event.flowId)
      .flowState.is(FlowState.withId(event.state))

    FlowTimeoutEntryWriter().remove(q)
  }

  /**
   * Stalling all nets clears any per-net list, so the record holds either stallAll or a net list,
   * not both.
   */
  override def handle(event: FlowStallAllNetSet, context: EventContext): Unit = {
    val q = FlowStalledQuery().fqFlowName.is(event.fqFlowName)
    val u = FlowStalledUpdate()
      .stallAll.set(true)
      .netNameList.unset

    FlowStalledWriter().upsertOne(q, u)
  }

  /**
   * Removes the whole stall record for the flow name, including any per-net entries.
   */
  override def handle(event: FlowStallAllNetUnset, context: EventContext): Unit = {
    FlowStalledWriter().remove( FlowStalledQuery().fqFlowName.is(event.fqFlowName) )
  }

  /**
   * addToSet keeps net names unique; upsert creates the record on the first stalled net.
   */
  override def handle(event: FlowStallNetSet, context: EventContext): Unit = {
    val q = FlowStalledQuery().fqFlowName.is(event.fqFlowName)
    val u = FlowStalledUpdate().netNameList.addToSet(event.netName)

    FlowStalledWriter().upsertOne(q, u)
  }

  /**
   * Unstalling one net while all are stalled turns stallAll into an explicit list of the flow's
   * other nets; otherwise the net is removed from the list. The record is deleted when nothing
   * stays stalled.
   */
  override def handle(event: FlowStallNetUnset, context: EventContext): Unit = {
    // The first exists() adds a field-exists condition; the second runs the query and returns
    // whether any record matches.
    val stallAll = FlowStalledQuery()
      .fqFlowName.is(event.fqFlowName)
      .stallAll.exists()
      .exists()

    if (stallAll) {
      val q = FlowStalledQuery().fqFlowName.is(event.fqFlowName)

      // Example: flow nets A, B, C with stallAll set and B unset gives netNameList [A, C]. If no
      // flow definition is found, the list is empty.
      val otherNetNames =
        Flow.findFlow(event.fqFlowName).toList
          .flatMap { flow =>
            flow.netNames.filterNot(_ == event.netName)
          }

      val u = FlowStalledUpdate()
        .stallAll.unset
        .netNameList.set(otherNetNames)

      FlowStalledWriter().updateOne(q, u)

    } else {
      val q = FlowStalledQuery().fqFlowName.is(event.fqFlowName)
      val u = FlowStalledUpdate().netNameList.removeValue(event.netName)
      FlowStalledWriter().updateOne(q, u)
    }

    // Example: list [A] with A unset leaves an empty list and no stallAll, so the record is
    // removed below.
    val readyToClean = FlowStalledQuery()
      .fqFlowName.is(event.fqFlowName)
      .stallAll.notExists
      .netNameList.size(0)
      .exists()

    if (readyToClean)
      FlowStalledWriter().remove( FlowStalledQuery().fqFlowName.is(event.fqFlowName) )
  }

  /**
   * Inserts a new row in STALLED state with no existence check; a later FlowCreated finds this row
   * and only switches its state to CREATED.
   */
  override def handle(event: FlowStalled, context: EventContext): Unit = {
    val data = event.documentData.parseToJsObject.get.toDocument

    // Root resolution follows the same rule as in FlowCreated.
    val rootFlowId = event
      .parentTaskId
      .flatMap( pid => TaskEntryQuery.withId(pid).findOne().map(_.rootFlowId) )
      .getOrElse(event.flowId)

    val row =
      FlowEntryRow(event.flowId).copy(
        fqFlowName = event.fqFlowName,
        rootFlowId = rootFlowId,
        teamCode = event.teamCode,
        netName = event.netName,
        priority = event.priority,
        state = FlowState.STALLED,
        data = data,
        initData = data,
        cid = event.cid,
        parentTaskEntry_oid = event.parentTaskId,
        source = event.source,
        createdBy = event.whoCreated,
      )

    FlowEntryWriter().insert(row)
  }

  /**
   * Stored per flow and task name, and deleted by cleanUpFlowData when the root flow ends.
   */
  override def handle(event: CommentAddedToTaskLater, context: EventContext): Unit = {
    val row = FutureCommentEntryRow(
      flowId   = event.flowId,
      taskName = event.taskName,
      userName = event.userName,
      comment  = event.comment,
    )

    FutureCommentEntryWriter().insert(row)
  }

  /**
   * One condition record per flow, created by upsert on the first event; the executed condition
   * names go into conditionNameSet through addToSet.
   */
  override def handle(event: BBConditionsExecuted, context: EventContext): Unit = {
    val q = ConditionQuery().flowId.is(event.flowId)
    val u = ConditionUpdate().conditionNameSet.addToSet(event.conditionNameList)

    ConditionWriter().upsertOne(q, u)
  }

  /**
   * A created task's name joins the active set; addToSet keeps each name once.
   */
  override def handle(event: BBTaskCreatedRecorded, context: EventContext): Unit = {
    val q = ConditionQuery().flowId.is(event.flowId)
    val u = ConditionUpdate().activeTaskNameSet.addToSet(event.taskName)

    ConditionWriter().upsertOne(q, u)
  }

  /**
   * Completion moves the name from the active set to the completed set in one update.
   */
  override def handle(event: BBTaskCompletedRecorded, context: EventContext): Unit = {
    val q = ConditionQuery().flowId.is(event.flowId)
    val u = ConditionUpdate()
      .completedTaskNameSet.addToSet(event.taskName)
      .activeTaskNameSet.removeValue(event.taskName)

    ConditionWriter().upsertOne(q, u)
  }

  /**
   * Cancellation only drops the name from the active set; it is not added to the completed set.
   */
  override def handle(event: BBTaskCancelledRecorded, context: EventContext): Unit = {
    val q = ConditionQuery().flowId.is(event.flowId)
    val u = ConditionUpdate().activeTaskNameSet.removeValue(event.taskName)

    ConditionWriter().upsertOne(q, u)
  }

  /**
   * One default net per flow name; upsert creates the entry or overwrites the previous net name.
   */
  override def handle(event: FlowDefaultNetSet, context: EventContext): Unit = {
    val q = DefaultFlowNetNameEntryQuery()
      .fqFlowName.is(event.fqFlowName)

    val u = DefaultFlowNetNameEntryUpdate()
      .netName.set(event.netName)

    DefaultFlowNetNameEntryWriter().upsertOne(q, u)
  }

  /**
   * Removes the default-net entry for this flow name.
   */
  override def handle(event: FlowDefaultNetUnset, context: EventContext): Unit = {
    val q = DefaultFlowNetNameEntryQuery()
      .fqFlowName.is(event.fqFlowName)

    DefaultFlowNetNameEntryWriter().remove(q)
  }

}
