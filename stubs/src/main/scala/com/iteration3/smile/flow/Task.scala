// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.flow

import akka.actor.Props
import com.iteration3.Smile
import play.api.Configuration
import play.api.libs.json.{JsObject, Json}

import scala.reflect.ClassTag
import scala.util.Try

/**
 * A task definition, read from one entry of its flow's `tasks`: its `name` (without '.' or '-'), `type`
 * (MANUAL, SELF, PROCESSOR, MI, FLOW or NOP), `label`, `dependsOn`, `exitCheck` (required output fields)
 * and per-state `timeouts`. The input of an instance is the flow document, and its output is written
 * over the document. A listener is present when a TaskStateListener is bound under the task's fqName.
 */
abstract class Task private[flow] (val flow: Flow, protected val settings: Configuration) extends TimeoutSettings {
  private val taskName = settings.get[String]("name")
  if (taskName.exists(".-".contains(_))) throw settings.reportError("name", s"A task name has no '.' or '-': $taskName")

  def name(): String = taskName
  def fqName: String = flow.fqName + "." + name()
  val label: String = settings.getOptional[String]("label").getOrElse(taskName)
  def taskType(): String = settings.get[String]("type")

  def jsonToTaskInput(json: JsObject): TaskInput = JsonData(json)
  def jsonToTaskOutput(json: JsObject): TaskOutput = JsonData(json)
  def exitCheck(input: TaskInput, output: TaskOutput): Map[String, String] =
    JsonData.missingFields(Flow.stringList(settings, "exitCheck"), output.toJson)
  def copyToTaskInput(document: DocumentData): TaskInput = JsonData(document.toJson)
  def copyFromTaskOutput(document: DocumentData, output: TaskOutput): DocumentData = JsonData(document.toJson ++ output.toJson)

  /** The connector of the net that has this task inbound. */
  def outbound(netName: String): Connector = flow.netMap(netName).connectorMap.values.find(_.inboundTaskNameList.contains(taskName))
    .getOrElse(throw new NoSuchElementException(s"No connector of net $netName of ${flow.fqName} has $taskName inbound"))
  def dependsOnTaskList(): List[Task] = Flow.stringList(settings, "dependsOn").map(flow.existingTask)
  /** The child task of an MI task. */
  def isSubTask: Boolean = flow.taskList.exists {
    case miTask: MiTask => miTask.childTaskName == taskName
    case _ => false
  }

  def ifManualTask: Option[ManualTask] = this match {
    case manualTask: ManualTask => Some(manualTask)
    case _ => None
  }
  def ifFlowTask: Option[FlowTask] = this match {
    case flowTask: FlowTask => Some(flowTask)
    case _ => None
  }
  def isDistributionUser: Boolean = ifManualTask.exists(_.distribution.exists(_.user))
  def isDistributionSystem: Boolean = ifManualTask.exists(_.distribution.exists(_.system))

  def listenerPresent: Boolean = Try(Smile.grabWithNamedAnnotated[TaskStateListener](fqName)).isSuccess
}

object Task {
  def findTask(fqFlowName: String, taskName: String): Option[Task] = Flow.findFlow(fqFlowName).flatMap(_.findTask(taskName))

  /** `<fq flow name>.<task name>`. */
  def findTask(fqTaskName: String): Option[Task] = fqTaskName.lastIndexOf('.') match {
    case -1 => None
    case index => findTask(fqTaskName.substring(0, index), fqTaskName.substring(index + 1))
  }

  private[flow] def read(flow: Flow, settings: Configuration): Task = settings.get[String]("type") match {
    case "MANUAL" => new ManualTask(flow, settings)
    case "SELF" => new SelfTask(flow, settings)
    case "PROCESSOR" => new ProcessorTask(flow, settings)
    case "MI" => new MiTask(flow, settings)
    case "FLOW" => new FlowTask(flow, settings)
    case "NOP" => new NopTask(flow, settings)
    case other => throw settings.reportError("type", s"Unknown task type $other")
  }
}

/** Who gets a manual task; `roleName` defaults to the task name. */
case class Distribution(user: Boolean, supervisor: Boolean, system: Boolean, custom: Boolean,
                        roleName: String, sameUserName: Option[String], fourEyes: Option[String])

/** A task done by a person, given out as its required setting `distribution` says. */
class ManualTask private[flow] (parentFlow: Flow, taskSettings: Configuration) extends Task(parentFlow, taskSettings) {
  val distribution: Option[Distribution] = {
    val distributionSettings = settings.get[Configuration]("distribution")
    def flag(key: String) = distributionSettings.getOptional[Boolean](key).getOrElse(false)
    Some(Distribution(flag("user"), flag("supervisor"), flag("system"), flag("custom"),
      distributionSettings.getOptional[String]("roleName").getOrElse(name()),
      distributionSettings.getOptional[String]("sameUserName"), distributionSettings.getOptional[String]("fourEyes")))
  }
}

/** Retries after the seconds listed in `retryIntervals`; `idempotent` instances are run again after a restart. */
private[flow] trait RetrySettings {
  protected def settings: Configuration
  def retryIntervalList: List[Int] = settings.getOptional[Seq[Int]]("retryIntervals").fold(List.empty[Int])(_.toList)
  def isRetryable: Boolean = retryIntervalList.nonEmpty
  def idempotent: Boolean = settings.getOptional[Boolean]("idempotent").getOrElse(false)
}

/** How the actor of a SELF task is made: on the named dispatcher, if any. */
case class ActorConfig(dispatcher: Option[String]) {
  def dressUp(props: Props): Props = dispatcher.fold(props)(props.withDispatcher)
}

/** A task run in-process by the SelfTaskImpl class named by `implementation`, optionally on a `dispatcher`. */
class SelfTask private[flow] (parentFlow: Flow, taskSettings: Configuration) extends Task(parentFlow, taskSettings) with RetrySettings {
  type INPUT = JsonData
  override def jsonToTaskInput(json: JsObject): JsonData = JsonData(json)
  /** A new instance made by Guice, so it can have injected dependencies. */
  def getImpl: SelfTaskImpl = Smile.grab[SelfTaskImpl]()(ClassTag(Class.forName(settings.get[String]("implementation"))))
  def actorConfig: ActorConfig = ActorConfig(settings.getOptional[String]("dispatcher"))
}

/** A task pulled and done by an external worker. */
class ProcessorTask private[flow] (parentFlow: Flow, taskSettings: Configuration) extends Task(parentFlow, taskSettings) with RetrySettings

/**
 * A multi-instance task: each object of the input's array field `items` is the input of one instance of
 * `childTask`, and the output holds the completed children's outputs in the field `results` (default "results").
 */
class MiTask private[flow] (parentFlow: Flow, taskSettings: Configuration) extends Task(parentFlow, taskSettings) {
  val childTaskName: String = settings.get[String]("childTask")
  def childTask: Task = flow.existingTask(childTaskName)
  def inputToMiInput(input: TaskInput): List[TaskInput] = (input.toJson \ settings.get[String]("items")).as[List[JsObject]].map(JsonData(_))
  def miOutputToOutput(input: TaskInput, outputList: List[TaskOutput]): TaskOutput =
    JsonData(Json.obj(settings.getOptional[String]("results").getOrElse("results") -> outputList.map(_.toJson)))
}

/**
 * A task that runs the flow `childFlow` in one of `childNets` (`defaultNet`, else the first, unless chosen
 * otherwise); the child flow starts with this task's input, and its final document is the output.
 */
class FlowTask private[flow] (parentFlow: Flow, taskSettings: Configuration) extends Task(parentFlow, taskSettings) {
  val childFlowName: String = settings.get[String]("childFlow")
  val childFlowNetNameList: List[String] = Flow.stringList(settings, "childNets")
  def childFlowDefaultNetName: String = settings.getOptional[String]("defaultNet").getOrElse(childFlowNetNameList.head)
  def inputToInitDocument(input: TaskInput, netName: String): InitDocumentData = JsonData(input.toJson)
  def documentToOutput(input: TaskInput, document: DocumentData): TaskOutput = JsonData(document.toJson)
}

/** A task doing nothing: skipped, or when `deferred`, completed once its TaskDeferredI lets it proceed. */
class NopTask private[flow] (parentFlow: Flow, taskSettings: Configuration) extends Task(parentFlow, taskSettings) {
  def deferred(): Boolean = settings.getOptional[Boolean]("deferred").getOrElse(false)
}
