/*
 * Reads workflow state from query objects over flow, task, connector, tag, condition,
 * deallocation, comment and stall entries, and turns the rows into immutable summaries or plain
 * ids, names and counts. FlowSummary and TaskSummary are the read models handed to callers, and
 * ConnectorRepo answers the ConnectorSpi questions about which tasks a named connector covers.
 * FlowRepo keeps no state between calls: each method builds its own query, runs it and maps the
 * result, so calls can be made in any order. readFlowSummary and readTaskSummary, and the data
 * readers built on them, throw for an unknown id, while list and Option methods return empty
 * results instead.
 */
package com.quamevex.valeydomain.spi

import com.iteration3.smile.flow.ConnectorSpi
import com.iteration3.smile.primitive.DateTime
import com.quamevex.valey.enums.{ FlowState, TaskState }
import com.quamevex.valeymongo.connector.ConnectorQuery
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryQuery
import com.quamevex.valeymongo.deferredentry.{ DeferredEntryQuery, DeferredEntryReader }
import com.quamevex.valeymongo.flowentry.{ FlowEntryQuery, FlowEntryReader }
import com.quamevex.valeymongo.flowstalled.FlowStalledQuery
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryQuery
import com.quamevex.valeymongo.taskentry.{ TaskEntryQuery, TaskEntryReader }
import com.quamevex.valeymongo.tasktimeoutentry.{ TaskTimeoutEntryQuery, TaskTimeoutEntryReader }
import com.quamevex.valeymongo.condition.ConditionQuery
import com.quamevex.valeymongo.flowtag.FlowTagQuery
import com.quamevex.valeymongo.tasktag.TaskTagQuery

import play.api.libs.json.JsObject

import com.iteration3.smile.{ Id, RichDocument }

/**
 * Read model of one flow entry; fqName is split into module and name parts by the lazy field
 * below.
 */
case class FlowSummary(
  teamCode:     Option[String],
  flowId:       Id,
  fqName:       String,
  netName:      String,
  flowState:    FlowState,
  priority:     Int,
  initData:     JsObject,
  data:         JsObject,
  cid:          String,
  parentTaskId: Option[Id],
  source:       Option[String],
  createdBy:    Option[String]) {
  /**
   * The split runs on first access, not at construction, so a summary whose fqName does not yield
   * exactly two parts is still built, and reading moduleName or name then throws a MatchError.
   * Example: "billing::invoice" gives moduleName billing and name invoice, while "a::b::c" fails
   * on access.
   */
  lazy val Array(moduleName, name) = fqName.split("::")
}

/**
 * Read model of one task entry; suspended is a plain Boolean here even when the stored flag is
 * null.
 */
case class TaskSummary(
  taskId:           Id,
  flowName:         String,
  name:             String,
  taskState:        TaskState,
  flowId:           Id,
  priority:         Int,
  input:            JsObject,
  output:           JsObject,
  parentTaskId:     Option[Id],
  assignedUserName: Option[String],
  suspended:        Boolean,
  creationTime:     DateTime,
  source:           Option[String])

case class ConnectorSummary(
  connectorId: Id,
  name:        String,
  flowId:      Id,
  flowName:    String)

class ConnectorRepo extends ConnectorSpi {
  /**
   * True only when a connector with this name belongs to the flow and lists taskName among its
   * task names.
   */
  override def connectorExist(connectorName: String, flowId: Id, taskName: String): Boolean = {
    ConnectorQuery()
      .flowEntry_oid.is(flowId)
      .connectorName.is(connectorName)
      .taskNameList.contains(taskName)
      .exists
  }

  /**
   * Returns the task names of the matching connector, or Nil when none matches, so an absent
   * connector and one with no tasks look the same to callers.
   */
  override def connectorEnabled(connectorName: String, flowId: Id): List[String] = {
    ConnectorQuery()
      .flowEntry_oid.is(flowId)
      .connectorName.is(connectorName)
      .findOne.map(_.taskNameList).getOrElse(Nil)
  }
}

/**
 * Every method reads the store at call time, so two calls can see different data if entries change
 * between them.
 */
class FlowRepo {
  /**
   * Loads the whole flow summary and keeps only data; throws like readFlowSummary when flowId has
   * no entry.
   */
  def readDocumentData(flowId: Id): JsObject = readFlowSummary(flowId).data

  /**
   * The input and output readers each load the full task row through readTaskSummary, so reading
   * both costs two lookups and both throw for an unknown taskId.
   */
  def readTaskInputData(taskId: Id): JsObject = readTaskSummary(taskId).input

  def readTaskOutputData(taskId: Id): JsObject = readTaskSummary(taskId).output

  def allChildrenTasksDone(taskId: Id): Boolean = {
    import TaskState._

    val MyTaskState = TaskState

    // True when no child of taskId is outside COMPLETED, FORCE_COMPLETED or CANCELLED, which also
    // makes a task with no children count as done.
    TaskEntryQuery().parentTaskEntry_oid.is(taskId).state.notIn(COMPLETED, FORCE_COMPLETED, CANCELLED).notExists
  }

  def childFlowDone(taskId: Id): Boolean = {
    // Same rule for child flows using the FlowState terminal values; a task that never started a
    // child flow also yields true.
    FlowEntryQuery().parentTaskEntry_oid.is(taskId).state.notIn(FlowState.COMPLETED, FlowState.FORCE_COMPLETED, FlowState.CANCELLED).notExists
  }

  def readFlowSummary(flowId: Id): FlowSummary = {
    // Option.get throws NoSuchElementException when no flow entry has this id, so callers must
    // pass an existing flow.
    val flowRow = FlowEntryQuery.findById(flowId).get

    // The stored state is converted through its id into FlowState, and flowId is taken from the
    // argument rather than the row.
    FlowSummary(
      flowRow.teamCode,
      flowId,
      flowRow.fqFlowName,
      flowRow.netName,
      FlowState.withId(flowRow.state.id),
      flowRow.priority,
      flowRow.initData.toJsObject,
      flowRow.data.toJsObject,
      flowRow.cid,
      flowRow.parentTaskEntry_oid,
      flowRow.source,
      flowRow.createdBy)
  }

  /**
   * Top-level tasks of the flow only: rows with a parent task are excluded, and results come in
   * _id order.
   */
  def readContainingTaskSummaryList(flowId: Id): List[TaskSummary] = {
    val taskRowList = TaskEntryQuery.apply
      .flowEntry_oid.is(flowId)
      .parentTaskEntry_oid.notExists
      ._id.asc
      .find

    taskRowList map { taskRow =>
      // A null suspended value in the row maps to false; every TaskSummary builder in this class
      // repeats the same mapping.
      TaskSummary(
        taskRow._id,
        taskRow.fqFlowName,
        taskRow.taskName,
        TaskState.withId(taskRow.state.id),
        taskRow.flowEntry_oid,
        taskRow.priority,
        taskRow.inputData.toJsObject,
        taskRow.outputData.toJsObject,
        taskRow.parentTaskEntry_oid,
        taskRow.assignedUserName,
        if (taskRow.suspended == null) false else taskRow.suspended,
        taskRow.creationTime,
        taskRow.source)
    }
  }

  /**
   * All flows of one fully qualified name sharing a cid; no sort is applied, so the list order is
   * whatever the query returns.
   */
  def getFlowListByCid(fqFlowName: String, cid: String): List[FlowSummary] = {
    FlowEntryQuery()
      .fqFlowName.is(fqFlowName)
      .cid.is(cid)
      .find map { flowRow =>
        FlowSummary(
          flowRow.teamCode,
          flowRow._id,
          flowRow.fqFlowName,
          flowRow.netName,
          FlowState.withId(flowRow.state.id),
          flowRow.priority,
          flowRow.initData.toJsObject,
          flowRow.data.toJsObject,
          flowRow.cid,
          flowRow.parentTaskEntry_oid,
          flowRow.source,
          flowRow.createdBy)
      }
  }

  /**
   * Same as the one-argument overload but narrowed to a single task name, still excluding
   * subtasks.
   */
  def readContainingTaskSummaryList(flowId: Id, taskName: String): List[TaskSummary] = {
    val taskRowList = TaskEntryQuery.apply
      .flowEntry_oid.is(flowId)
      .taskName.is(taskName)
      .parentTaskEntry_oid.notExists
      ._id.asc
      .find

    taskRowList map { taskRow =>
      TaskSummary(
        taskRow._id,
        taskRow.fqFlowName,
        taskRow.taskName,
        TaskState.withId(taskRow.state.id),
        taskRow.flowEntry_oid,
        taskRow.priority,
        taskRow.inputData.toJsObject,
        taskRow.outputData.toJsObject,
        taskRow.parentTaskEntry_oid,
        taskRow.assignedUserName,
        if (taskRow.suspended == null) false else taskRow.suspended,
        taskRow.creationTime,
        taskRow.source)
    }
  }

  /**
   * Returns the condition names, active task names and completed task names of the flow's
   * condition entry, in that order, or three empty sets when none exists.
   */
  def readBBConditionEntry(flowId: Id): (Set[String], Set[String], Set[String]) = {
    ConditionQuery.apply
      .flowId.is(flowId)
      .findOne map { x =>
        (x.conditionNameSet.toSet, x.activeTaskNameSet.toSet, x.completedTaskNameSet.toSet)
      } getOrElse (Set(), Set(), Set())
  }

  /**
   * Every task whose assignedUserName matches, whatever its state, ordered by _id.
   */
  def readUserTaskSummaryList(userName: String): List[TaskSummary] = {
    val taskRowList = TaskEntryQuery.apply
      .assignedUserName.is(userName)
      ._id.asc
      .find

    taskRowList map { taskRow =>
      TaskSummary(
        taskRow._id,
        taskRow.fqFlowName,
        taskRow.taskName,
        TaskState.withId(taskRow.state.id),
        taskRow.flowEntry_oid,
        taskRow.priority,
        taskRow.inputData.toJsObject,
        taskRow.outputData.toJsObject,
        taskRow.parentTaskEntry_oid,
        taskRow.assignedUserName,
        if (taskRow.suspended == null) false else taskRow.suspended,
        taskRow.creationTime,
        taskRow.source)
    }
  }

  /**
   * Same listing narrowed to one flow name and one task name.
   */
  def readUserTaskSummaryList(userName: String, fqFlowName: String, taskName: String): List[TaskSummary] = {
    val taskRowList = TaskEntryQuery.apply
      .fqFlowName.is(fqFlowName)
      .taskName.is(taskName)
      .assignedUserName.is(userName)
      ._id.asc
      .find

    taskRowList map { taskRow =>
      TaskSummary(
        taskRow._id,
        taskRow.fqFlowName,
        taskRow.taskName,
        TaskState.withId(taskRow.state.id),
        taskRow.flowEntry_oid,
        taskRow.priority,
        taskRow.inputData.toJsObject,
        taskRow.outputData.toJsObject,
        taskRow.parentTaskEntry_oid,
        taskRow.assignedUserName,
        if (taskRow.suspended == null) false else taskRow.suspended,
        taskRow.creationTime,
        taskRow.source)
    }
  }

  def readTaskSummary(taskId: Id): TaskSummary = {
    // Throws NoSuchElementException for an unknown taskId; readTaskInputData and
    // readTaskOutputData inherit this.
    val taskRow = TaskEntryQuery.findById(taskId).get

    TaskSummary(
      taskId,
      taskRow.fqFlowName,
      taskRow.taskName,
      TaskState.withId(taskRow.state.id),
      taskRow.flowEntry_oid,
      taskRow.priority,
      taskRow.inputData.toJsObject,
      taskRow.outputData.toJsObject,
      taskRow.parentTaskEntry_oid,
      taskRow.assignedUserName,
      if (taskRow.suspended == null) false else taskRow.suspended,
      taskRow.creationTime,
      taskRow.source)
  }

  def readChildFlowSummary(taskId: Id): Option[FlowSummary] = {
    // At most one child flow not in RESET is returned; when several match, no sort here decides
    // which one comes back.
    FlowEntryQuery()
      .parentTaskEntry_oid.is(taskId)
      .state.not(FlowState.RESET)
      .findOne map { flowRow =>
        FlowSummary(
          flowRow.teamCode,
          flowRow._id,
          flowRow.fqFlowName,
          flowRow.netName,
          FlowState.withId(flowRow.state.id),
          flowRow.priority,
          flowRow.initData.toJsObject,
          flowRow.data.toJsObject,
          flowRow.cid,
          flowRow.parentTaskEntry_oid,
          flowRow.source,
          flowRow.createdBy)
      }
  }

  /**
   * Direct children only, in _id order; grandchildren need a further call per child.
   */
  def readChildrenTaskSummaryList(taskId: Id): List[TaskSummary] = {
    val taskRowList = TaskEntryQuery.apply
      .parentTaskEntry_oid.is(taskId)
      ._id.asc
      .find

    taskRowList map { taskRow =>
      TaskSummary(
        taskRow._id,
        taskRow.fqFlowName,
        taskRow.taskName,
        TaskState.withId(taskRow.state.id),
        taskRow.flowEntry_oid,
        taskRow.priority,
        taskRow.inputData.toJsObject,
        taskRow.outputData.toJsObject,
        taskRow.parentTaskEntry_oid,
        taskRow.assignedUserName,
        if (taskRow.suspended == null) false else taskRow.suspended,
        taskRow.creationTime,
        taskRow.source)
    }
  }

  /**
   * Groups tag rows by key, appending values in row order; for example rows (k,a), (k,b), (k,a)
   * give Map(k -> List(a, b, a)). A flow with no tags gives an empty map.
   */
  def getFlowTags(flowId: Id): Map[String, List[String]] = {
    FlowTagQuery.apply
      .flowEntry_oid.is(flowId)
      .find
      .foldLeft(Map.empty[String, List[String]]) {
        case (map, row) => {
          val key = row.key
          val value = row.value
          val list = map.getOrElse(key, Nil)
          map.updated(key, list ++ List(value).distinct)
        }
      }
  }

  /**
   * Values of one key in row order, possibly repeated, or Nil when the key is absent.
   */
  def getFlowTagValue(flowId: Id, key: String): List[String] = {
    FlowTagQuery.apply
      .flowEntry_oid.is(flowId)
      .key.is(key)
      .find.map(_.value)
  }

  /**
   * Same grouping as getFlowTags, applied to task tag rows.
   */
  def getTaskTags(taskId: Id): Map[String, List[String]] = {
    TaskTagQuery.apply
      .taskEntry_oid.is(taskId)
      .find
      .foldLeft(Map.empty[String, List[String]]) {
        case (map, row) => {
          val key = row.key
          val value = row.value
          val list = map.getOrElse(key, Nil)
          map.updated(key, list ++ List(value).distinct)
        }
      }
  }

  def getTaskTagValue(taskId: Id, key: String): List[String] = {
    TaskTagQuery.apply
      .taskEntry_oid.is(taskId)
      .key.is(key)
      .find.map(_.value)
  }

  /**
   * Users deallocated from the task, with repeats removed and first occurrences kept in order.
   */
  def getDeallocateUserNameList(taskId: Id): List[String] =
    DeallocateEntryQuery().taskEntry_oid.is(taskId).find() map (_.userName) distinct

  def allContainingTasksDone(flowId: Id): Boolean = {
    import TaskState._
    // Like allChildrenTasksDone but over every task of the flow, subtasks included; a flow with no
    // tasks counts as done.
    TaskEntryQuery().flowEntry_oid.is(flowId).state.notIn(COMPLETED, FORCE_COMPLETED, CANCELLED).notExists
  }

  /**
   * Counts the user's tasks in ALLOCATED, STARTED or PARTIALLY_COMPLETED that have no suspended
   * field; the Long count is narrowed with toInt.
   */
  def getNoOfActiveTasks(userName: String, fqFlowName: String, taskName: String): Int = {
    TaskEntryQuery()
      .fqFlowName.is(fqFlowName)
      .taskName.is(taskName)
      .assignedUserName.is(userName)
      .state.in(TaskState.ALLOCATED, TaskState.STARTED, TaskState.PARTIALLY_COMPLETED)
      .suspended.notExists
      .count.toInt
  }

  def getTaskIdListStarted(flowName: String, taskName: String, limit: Int): List[Id] = {
    getTaskIdListByState(flowName, taskName, TaskState.STARTED, limit)
  }

  /**
   * Higher priority comes first and, within a priority, older creationTime first; for example
   * priorities 5, 5, 9 created at t2, t1, t3 come back as 9@t3, 5@t1, 5@t2. limit caps how many
   * ids are returned.
   */
  def getTaskIdListByState(flowName: String, taskName: String, taskState: TaskState, limit: Int): List[Id] = {
    val q = TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(taskState)
      .priority.desc
      .creationTime.asc
      .limit(limit)

    q.findIdOnly map (_._id)
  }

  /**
   * Pairs of user name and comment left for the task in this flow, in _id order.
   */
  def getFutureComments(flowId: Id, taskName: String): List[(String, String)] = {
    val q = FutureCommentEntryQuery()
      .flowId.is(flowId)
      .taskName.is(taskName)
      ._id.asc

    q.find() map (x => x.userName -> x.comment)
  }

  /**
   * Same ordering as getTaskIdListByState without a limit, returned as an Iterator so ids are
   * consumed lazily and only once.
   */
  def getAllTaskIdListByState(flowName: String, taskName: String, taskState: TaskState): Iterator[Id] = {
    val q = TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(taskState)
      .priority.desc
      .creationTime.asc

    q.lazyFindIdOnly map (_._id)
  }

  /**
   * Counts every matching task without loading the rows into a list.
   */
  def getNoOfTasksInState(flowName: String, taskName: String, taskState: TaskState): Long = {
    TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(taskState)
      .count
  }

  /**
   * Answers only whether at least one matching task exists, for callers that need no count.
   */
  def doesTaskInStateExists(flowName: String, taskName: String, taskState: TaskState): Boolean = {
    TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(taskState)
      .exists
  }

  /**
   * Every TO_BE_PULLED id in pull order with no limit and, unlike readTopTaskIdToBePulled, no
   * deallocation or team filtering.
   */
  def getTaskIdListToBePulledSorted(flowName: String, taskName: String): List[Id] = {
    val rowList = TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(TaskState.TO_BE_PULLED)
      .priority.desc
      .creationTime.asc
      .find

    rowList map (_._id)
  }

  /**
   * The user's STARTED tasks in pull order; suspended tasks are included here.
   */
  def getTaskIdListForUserInStartedSorted(flowName: String, taskName: String, userName: String): List[Id] = {
    val rowList = TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .assignedUserName.is(userName)
      .state.is(TaskState.STARTED)
      .priority.desc
      .creationTime.asc
      .find

    rowList map (_._id)
  }

  /**
   * First id in priority-then-age order, or None; getNextTaskIdListByState returns the full
   * ordered list instead.
   */
  def getNextTaskIdByState(flowName: String, taskName: String, taskState: TaskState): Option[Id] = {
    val q = TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(taskState)
      .priority.desc
      .creationTime.asc

    q.findOneIdOnly map (_._id)
  }

  def getNextTaskIdListByState(flowName: String, taskName: String, taskState: TaskState): List[Id] = {
    val q = TaskEntryQuery()
      .fqFlowName.is(flowName)
      .taskName.is(taskName)
      .state.is(taskState)
      .priority.desc
      .creationTime.asc

    q.findIdOnly map (_._id)
  }

  /**
   * Each triple adds one (team, task name, excluded flow ids) branch to the query. An empty list
   * adds no team or task filter, so any TO_BE_PULLED task of the flow not deallocated from the user
   * can be returned.
   */
  def readTopTaskIdToBePulled(
    fqFlowName:                                    String,
    teamCodeTaskNameFourEyesFlowIdListTripletList: List[(String, String, List[Id])],
    userName:                                      String): Option[Id] = {

    // The head triple seeds the query, and each tail triple is passed to q.or as an alternative
    // branch with the same team, task name and flow exclusion criteria.
    val q = teamCodeTaskNameFourEyesFlowIdListTripletList match {
      case Nil => TaskEntryQuery()
      case (headTeamCode, headTaskName, headFourEyesFlowIdList) :: tail =>
        val q = TaskEntryQuery()
          .teamCode.is(headTeamCode)
          .flowEntry_oid.notIn(headFourEyesFlowIdList: _*)
          .taskName.is(headTaskName)

        tail foreach {
          case (teamCode, taskName, fourEyesFlowIdList) =>
            q.or(
              TaskEntryQuery()
                .teamCode.is(teamCode)
                .flowEntry_oid.notIn(fourEyesFlowIdList: _*)
                .taskName.is(taskName))
        }

        q
    }

    // Tasks this user was deallocated from are collected first and excluded by id, so a task taken
    // from the user is not offered to them again.
    val deallocateTaskIdList = DeallocateEntryQuery().userName.is(userName).find() map (_.taskEntry_oid)

    // The flow name, state and deallocation criteria are added after the branches, then the single
    // best task by priority and age is picked.
    q.fqFlowName.is(fqFlowName)
      .state.is(TaskState.TO_BE_PULLED)
      ._id.notIn(deallocateTaskIdList: _*)
      .priority.desc
      .creationTime.asc
      .findOne map (_._id)
  }

  /**
   * Single-task variant: any team in teamCodeList is accepted and flows in fourEyesFlowIdList are
   * skipped; the deallocation exclusion and ordering match the list-based overload.
   */
  def readTopTaskIdToBePulled(
    teamCodeList: List[String], fqFlowName: String, taskName: String,
    userName:     String, fourEyesFlowIdList: List[Id]): Option[Id] = {
    val deallocateTaskIdList = DeallocateEntryQuery().userName.is(userName).find() map (_.taskEntry_oid)

    TaskEntryQuery()
      .teamCode.in(teamCodeList: _*)
      .flowEntry_oid.notIn(fourEyesFlowIdList: _*)
      .fqFlowName.is(fqFlowName)
      .taskName.is(taskName)
      .state.is(TaskState.TO_BE_PULLED)
      ._id.notIn(deallocateTaskIdList: _*)
      .priority.desc
      .creationTime.asc
      .findOne map (_._id)
  }

  /**
   * The user's highest-priority, oldest STARTED task that has no suspended field, or None.
   */
  def getFirstStartedTask(userName: String, fqFlowName: String, taskName: String): Option[Id] = {
    TaskEntryQuery()
      .fqFlowName.is(fqFlowName)
      .taskName.is(taskName)
      .state.is(TaskState.STARTED)
      .assignedUserName.is(userName)
      .suspended.notExists
      .priority.desc
      .creationTime.asc
      .findOne map (_._id)
  }

  /**
   * Unlike getFirstStartedTask, this query does not filter on the suspended field.
   */
  def getFirstAllocatedTask(userName: String, fqFlowName: String, taskName: String): Option[Id] = {
    TaskEntryQuery()
      .fqFlowName.is(fqFlowName)
      .taskName.is(taskName)
      .state.is(TaskState.ALLOCATED)
      .assignedUserName.is(userName)
      .priority.desc
      .creationTime.asc
      .findOne map (_._id)
  }

  /**
   * The first state is a required parameter, so the state list is never empty; pairs are
   * deduplicated after mapping, so three rows of (f, t) yield one pair.
   */
  def getDistinctFqTaskNames(taskState: TaskState, taskStates: TaskState*): List[(String, String)] = {
    val stateList = taskState :: List(taskStates: _*)
    TaskEntryQuery()
      .state.in(stateList: _*)
      .find map (
      x => x.fqFlowName -> x.taskName)
  } distinct

  def getDistinctFqTaskNamesInAllocatedState: List[(String, String)] = {
    TaskEntryQuery()
      .state.is(TaskState.ALLOCATED)
      .find map (x => x.fqFlowName -> x.taskName)
  } distinct

  /**
   * Flow names taken from stall entries, duplicates removed in first-seen order.
   */
  def getDistinctStalledFqFlowNames: List[String] = FlowStalledQuery().find() map (_.fqFlowName) distinct

  def getDistinctFqTaskNamesInRU: List[(String, String)] = {
    TaskEntryQuery()
      .state.is(TaskState.RESOURCE_UNAVAILABLE)
      .find map (x => x.fqFlowName -> x.taskName)
  } distinct

  /**
   * Distinct fqTaskName values of deferred entries, obtained through the field's distinct with the
   * reader's db handle; the timeout variant below works the same way.
   */
  def getDistinctFqTaskNamesInDeferred: List[String] = DeferredEntryQuery().fqTaskName.distinct(DeferredEntryReader().db)

  def getDistinctFqTaskNamesInTimeout: List[String] = TaskTimeoutEntryQuery().fqTaskName.distinct(TaskTimeoutEntryReader().db)

  def getDistinctFqFlowNames: Set[String] =
    // Union of the names found in flow entries and in task entries; building a Set removes names
    // present in both.
    Set() ++ FlowEntryQuery().fqFlowName.distinct(FlowEntryReader().db) ++ TaskEntryQuery().fqFlowName.distinct(TaskEntryReader().db).distinct

  def getDistinctFqTaskNames: Set[String] =
    Set() ++ TaskEntryQuery().fqTaskName.distinct(TaskEntryReader().db).distinct

  def getFqTaskNameOnly(taskId: Id): Option[String] =
    // Joins the row's fqFlowName and taskName with a dot, so "m::f" and "review" give
    // "m::f.review"; None for an unknown id.
    TaskEntryQuery.findById(taskId).map(r => r.fqFlowName + "." + r.taskName)

  def getFqFlowNameOnly(flowId: Id): Option[String] =
    FlowEntryQuery.findById(flowId).map(_.fqFlowName)

}
