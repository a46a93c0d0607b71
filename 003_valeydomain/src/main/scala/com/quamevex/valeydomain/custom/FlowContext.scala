/*
 * Wraps flow and task summaries read from the FlowRepo obtained through Smile.grab in context
 * objects that expose the summary fields, look up the flow or task definition by name on first
 * use, and query the repo for related records such as parent and child tasks, child flows,
 * document data and tags. Each companion's apply reads a summary by id, and find turns any
 * exception from that read into None. Lazy predicates classify the stored state. The exitCheck
 * methods parse stored JSON, optionally merged with JSON given by the caller, and run the
 * definition's exit check inside a Try.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.flow._
import com.quamevex.valey.enums._
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeydomain.spi.FlowSummary
import com.quamevex.valeydomain.spi.TaskSummary
import play.api.libs.json._

import scala.util.Try

object FlowContext {
  /**
   * An id that cannot be read, or any other failure during the read, gives None; the exception
   * itself is dropped.
   */
  def find(flowId: Id) = Try { FlowContext(flowId) }.toOption

  def apply(flowId: Id): FlowContext = {
    val flowStorageSpi = Smile.grab[FlowRepo]
    val summary = flowStorageSpi.readFlowSummary(flowId)
    new FlowContext(summary)
  }
}

/** FlowContext provides a high level API for clients of flowStorageSpi. */
class FlowContext(summary: FlowSummary) {

  /**
   * These vals are set once from the summary when the context is built.
   */
  val flowId = summary.flowId
  val priority = summary.priority
  val teamCode = summary.teamCode
  val flowName = summary.fqName
  val netName = summary.netName
  val flowState = summary.flowState
  val initData = summary.initData
  val data = summary.data
  val cid = summary.cid
  val parentTaskId = summary.parentTaskId
  val source = summary.source
  val createdBy = summary.createdBy

  private val flowRepo = Smile.grab[FlowRepo]

  /**
   * The .get throws when no flow is registered under flowName; the throw comes on first access and
   * reaches every member built on flow, such as documentData, isBB and exitCheck.
   */
  lazy val flow = Flow.findFlow(this.flowName).get

  lazy val parentTaskContext: Option[TaskContext] = this.parentTaskId.map { taskId => {
    val taskSummary = flowRepo.readTaskSummary(taskId)
    new TaskContext(taskSummary)
  }}

  /**
   * The repo read and the parse happen only on first access, and the result is then cached.
   */
  lazy val documentData = flow.jsonToDocumentData(flowRepo.readDocumentData(flowId))

  lazy val containingTaskContextList = flowRepo.readContainingTaskSummaryList(this.flowId)
    .map { summary => new TaskContext(summary) }

  /**
   * Unlike the lazy list above, this overload reads from the repo again on every call.
   */
  def containingTaskContextList(taskName: String) = flowRepo.readContainingTaskSummaryList(this.flowId, taskName)
    .map { summary => new TaskContext(summary) }

  def isBB = flow.netMap(this.netName).isBB

  def getBBInfo: (Set[String], Set[String], Set[String]) = flowRepo.readBBConditionEntry(flowId)

  /**
   * RESET counts as terminal along with the completed and cancelled states.
   */
  lazy val inTerminalState = this.flowState match {
    case FlowState.COMPLETED => true
    case FlowState.FORCE_COMPLETED => true
    case FlowState.CANCELLED => true
    case FlowState.RESET => true
    case _ => false
  }

  /**
   * Only COMPLETED counts here, while TaskContext.isCompleted also accepts FORCE_COMPLETED.
   */
  lazy val isCompleted = this.flowState match {
    case FlowState.COMPLETED => true
    case _ => false
  }

  /**
   * This is not the negation of inTerminalState, because a state can be in neither list.
   */
  lazy val isActive = this.flowState.among(
    FlowState.CREATED,
    FlowState.EXCEPTION_Q,
    FlowState.EXIT_Q)

  lazy val nonTerminalState = !inTerminalState

  def getTags: scala.collection.Map[String, List[String]] = flowRepo.getFlowTags(flowId)

  def getTagValue(key: String): List[String] = flowRepo.getFlowTagValue(flowId, key)

  /**
   * Keys given by the caller win; for example, stored data {"a":1,"b":2} merged with {"b":3} gives
   * {"a":1,"b":3}. Input that is valid JSON but not an object fails the cast and comes back as a
   * Failure.
   */
  def exitCheck(documentData: String) = Try { // try is here to cover parse errors
    val givenDocumentJson: JsObject = Json.parse(documentData).asInstanceOf[JsObject]

    // fetch the existing data in the flow ctx
    val existingJson: JsObject = this.data

    // merge with the given document overriding ctx (late bind)
    val mergedDocumentJson = existingJson ++ givenDocumentJson

    // parse document
    val document = flow.jsonToDocumentData(mergedDocumentJson)

    // invoke flowapi
    flow.exitCheck(this.netName, document)
  }

  /**
   * Runs the check on the stored data alone, with no merge.
   */
  def exitCheck = Try { // try is here to cover parse errors
    // parse document
    val document = flow.jsonToDocumentData(this.data)
    // invoke flowapi
    flow.exitCheck(this.netName, document)
  }
}

object TaskContext {
  def find(taskId: Id) = Try { TaskContext(taskId) }.toOption

  def apply(taskId: Id): TaskContext = {
    val flowStorageSpi = Smile.grab[FlowRepo]
    val summary = flowStorageSpi.readTaskSummary(taskId)
    new TaskContext(summary)
  }
}

/** TaskContext provides a high level API for clients of flowStorageSpi. */
case class TaskContext(summary: TaskSummary) {

  val taskId = summary.taskId
  val name = summary.name
  val flowName = summary.flowName
  val taskState = summary.taskState
  val priority = summary.priority
  val flowId = summary.flowId
  val inputJson = summary.input
  val outputJson = summary.output
  val assignedUserName = summary.assignedUserName
  val creationTime = summary.creationTime
  val source = summary.source
  val suspended = summary.suspended
  val parentTaskId = summary.parentTaskId

  private val flowStorageSpi = Smile.grab[FlowRepo]

  /**
   * Builds a new FlowContext, which is a separate repo read from flowContext below, and finds the
   * task by name; the .get throws if the flow has no such task.
   */
  lazy val task = FlowContext(this.flowId).flow.findTask(this.name).get

  lazy val flow = this.task.flow

  lazy val input = this.task.jsonToTaskInput(inputJson)

  lazy val output = this.task.jsonToTaskOutput(outputJson)

  lazy val fqName = this.task.fqName

  lazy val flowContext = {
    val summary = flowStorageSpi.readFlowSummary(this.flowId)
    new FlowContext(summary)
  }

  /**
   * Calls the case class apply that takes a TaskSummary, not the companion's apply by id.
   */
  lazy val parentTaskContext: Option[TaskContext] = this.parentTaskId.map { pTaskId => {
    val summary = flowStorageSpi.readTaskSummary(pTaskId)
    TaskContext(summary)
  }}

  lazy val childrenTaskContextList: List[TaskContext] = {
    flowStorageSpi.readChildrenTaskSummaryList(this.taskId).map { summary => {
      TaskContext(summary)
    }}
  }

  lazy val childFlowContext: Option[FlowContext] = {
    flowStorageSpi.readChildFlowSummary(this.taskId).map { summary => {
      new FlowContext(summary)
    }}
  }

  def getTags: scala.collection.Map[String, List[String]] = flowStorageSpi.getTaskTags(taskId)

  def getTagValue(key: String): List[String] = flowStorageSpi.getTaskTagValue(taskId, key)

  lazy val inTerminalState = this.taskState match {
    case TaskState.COMPLETED => true
    case TaskState.FORCE_COMPLETED => true
    case TaskState.CANCELLED => true
    case TaskState.RESET => true
    case _ => false
  }

  /**
   * Any task that matches none of the listed types is classed as FLOW.
   */
  lazy val taskType: TaskType = this.task match {
    case _: SelfTask => TaskType.SELF
    case _: ProcessorTask => TaskType.PROCESSOR
    case _: MiTask => TaskType.MI
    case _: ManualTask => TaskType.MANUAL
    case _: NopTask => TaskType.NOP
    case _ => TaskType.FLOW // any other task is treated as a flow task
  }

  lazy val isSelfTask = this.taskType == TaskType.SELF
  lazy val isProcessorTask = this.taskType == TaskType.PROCESSOR
  lazy val isMiTask = this.taskType == TaskType.MI
  lazy val isFlowTask = this.taskType == TaskType.FLOW
  lazy val isManualTask = this.taskType == TaskType.MANUAL

  /**
   * Only a NopTask can be deferred; every other task type gives false.
   */
  lazy val isDeferredTask = this.task match {
    case nopTask: NopTask => nopTask.deferred
    case _ => false
  }

  lazy val nonTerminalState = !inTerminalState

  /**
   * FORCE_COMPLETED counts as completed here, unlike in FlowContext.isCompleted.
   */
  lazy val isCompleted = this.taskState match {
    case TaskState.COMPLETED => true
    case TaskState.FORCE_COMPLETED => true
    case _ => false
  }

  lazy val isActive = this.taskState.among(
    TaskState.CREATED,
    TaskState.TO_BE_PULLED,
    TaskState.TO_BE_ALLOCATED,
    TaskState.RESOURCE_UNAVAILABLE,
    TaskState.ALLOCATED,
    TaskState.STARTED,
    TaskState.PARTIALLY_COMPLETED,
    TaskState.EXCEPTION_Q,
    TaskState.EXIT_Q)

  /**
   * isManualTask is tested first, so the task lookup runs before the state check.
   */
  lazy val belongsToUser = this.isManualTask && this.taskState.among(
    TaskState.ALLOCATED,
    TaskState.STARTED,
    TaskState.PARTIALLY_COMPLETED)

  /**
   * Parses inputJson and outputJson again rather than reading the lazy input and output, so that
   * lookup and parse errors come back as a Failure instead of being thrown.
   */
  def exitCheck = Try { // try is here to cover parse errors
    // parse input
    val input = this.task.jsonToTaskInput(inputJson)
    // parse output
    val output = this.task.jsonToTaskOutput(outputJson)
    // invoke taskapi
    this.task.exitCheck(input, output)
  }

  /**
   * Only the output is merged, and keys in outputJsonString override the stored ones; for example,
   * {"x":1} merged with {"x":2,"y":0} gives {"x":2,"y":0}. A string that is not a JSON object
   * fails and comes back as a Failure.
   */
  def exitCheck(outputJsonString: String) = Try { // try is here to cover parse errors
    // parse input
    val input = this.task.jsonToTaskInput(inputJson)

    // parse given output
    val givenOutputJson: JsObject = Json.parse(outputJsonString).asInstanceOf[JsObject]

    // fetch the existing output in the task ctx
    val existingOutputJson: JsObject = this.outputJson

    // merge with 'this' output overriding ctx (late bind)
    val mergedOutputJson = existingOutputJson ++ givenOutputJson

    // parse output
    val output = this.task.jsonToTaskOutput(mergedOutputJson)

    // invoke taskapi
    this.task.exitCheck(input, output)
  }
}
