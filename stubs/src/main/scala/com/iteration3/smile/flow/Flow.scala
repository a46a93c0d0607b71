// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.flow

import com.iteration3.Smile
import com.iteration3.smile._
import com.typesafe.config.Config
import play.api.Configuration
import play.api.libs.json.JsObject

import scala.util.Try

/**
 * A flow definition, read from one entry of the settings list `smile.flows`: its fully qualified name
 * `<module>::<name>`, its nets, its tasks and its per-state timeouts. A listener is present when a
 * FlowStateListener is bound under the flow's name.
 */
class Flow private[flow] (protected val settings: Configuration) extends TimeoutSettings {
  val fqName: String = settings.get[String]("name")
  if (fqName.split("::", -1).length != 2 || fqName.contains('-'))
    throw settings.reportError("name", s"A flow name is <module>::<name>, without '-': $fqName")

  val taskList: List[Task] = settings.get[Seq[Configuration]]("tasks").map(Task.read(this, _)).toList
  private val netList = settings.get[Seq[Configuration]]("nets").map(new Net(this, _)).toList
  val netMap: Map[String, Net] = netList.map(net => net.name -> net).toMap
  def netNames: List[String] = netList.map(_.name)

  /** The tasks that do work: every task but the NOP ones. */
  def realTaskList: List[Task] = taskList.filterNot(_.isInstanceOf[NopTask])
  def findTask(taskName: String): Option[Task] = taskList.find(_.name() == taskName)
  private[flow] def existingTask(taskName: String): Task =
    findTask(taskName).getOrElse(throw new NoSuchElementException(s"No task $taskName in flow $fqName"))
  def getConnector(netName: String, connectorName: String): Connector = netMap(netName).connectorMap(connectorName)

  def jsonToDocumentData(json: JsObject): DocumentData = JsonData(json)
  def jsonToInitDocumentData(netName: String, json: JsObject): InitDocumentData = JsonData(json)
  /** The document fields the net requires at the end (its setting `exitCheck`) that are missing. */
  def exitCheck(netName: String, document: DocumentData): Map[String, String] =
    JsonData.missingFields(netMap(netName).exitCheckFieldList, document.toJson)
  def canCreateDocument(netName: String, initDocument: String): Boolean = initDocument.parseToJsObject.isSuccess
  /** The display id is the flow id, so it can be made whenever the document can. */
  def canCreateDisplayId(netName: String, initDocument: String): Boolean = canCreateDocument(netName, initDocument)

  def listenerPresent: Boolean = Try(Smile.grabWithNamedAnnotated[FlowStateListener](fqName)).isSuccess
  def listenerAbsent: Boolean = !listenerPresent
}

object Flow {
  @volatile private var loaded: (Config, List[Flow]) = (null, Nil)

  /** The flows of the settings given to Smile.init, read again when those settings change. */
  private def flowList: List[Flow] = {
    val config = Smile.configuration
    val (loadedConfig, loadedFlowList) = loaded
    if (loadedConfig eq config) loadedFlowList
    else {
      val flowList = Configuration(config).getOptional[Seq[Configuration]]("smile.flows").getOrElse(Nil).map(new Flow(_)).toList
      loaded = (config, flowList)
      flowList
    }
  }

  def findFlow(fqFlowName: String): Option[Flow] = flowList.find(_.fqName == fqFlowName)
  def fqFlowNameList: List[String] = flowList.map(_.fqName)

  private[flow] def stringList(settings: Configuration, key: String): List[String] =
    settings.getOptional[Seq[String]](key).fold(List.empty[String])(_.toList)
}

/**
 * A net of a flow: a connector net (setting `connectors`) or a blackboard net (setting `conditions`).
 * `exitCheck` lists the document fields required when the flow ends in this net.
 */
class Net private[flow] (flow: Flow, settings: Configuration) {
  val name: String = settings.get[String]("name")
  val label: String = settings.getOptional[String]("label").getOrElse(name)
  val active: Boolean = settings.getOptional[Boolean]("active").getOrElse(true)
  private[flow] val exitCheckFieldList = Flow.stringList(settings, "exitCheck")
  val connectorMap: Map[String, Connector] = settings.getOptional[Seq[Configuration]]("connectors").getOrElse(Nil)
    .map(connectorSettings => new Connector(flow, connectorSettings)).map(connector => connector.name() -> connector).toMap
  private val board = settings.getOptional[Seq[Configuration]]("conditions").map(new BlackBoard(flow, _))
  val isBB: Boolean = board.isDefined
  def blackBoard(): Option[BlackBoard] = board
}

/**
 * A connector joins its inbound tasks to its outbound tasks: it can fire once every inbound task has
 * enabled it (always, for one without inbound tasks such as START), and firing creates the outbound tasks.
 */
class Connector private[flow] (flow: Flow, settings: Configuration) {
  private val connectorName = settings.get[String]("name")
  val inboundTaskNameList: List[String] = Flow.stringList(settings, "inbound")
  val outboundTaskNameList: List[String] = Flow.stringList(settings, "outbound")

  def name(): String = connectorName
  def canItBeFired(flowId: Id, document: DocumentData): Boolean = inboundTaskNameList.isEmpty || {
    val enabledTaskNameList = Smile.grab[ConnectorSpi].connectorEnabled(connectorName, flowId)
    inboundTaskNameList.forall(enabledTaskNameList.contains)
  }
  def firingOutBoundList(flowId: Id, document: DocumentData): List[Task] = outboundTaskNameList.map(flow.existingTask)
}

/**
 * The conditions of a blackboard net. A condition not yet executed is met when the tasks it names
 * `after` have completed and the document fields it names `when` are present; it then creates its `tasks`.
 */
class BlackBoard private[flow] (flow: Flow, conditionSettingsList: Seq[Configuration]) {
  private case class Condition(name: String, afterTaskNameList: List[String], whenFieldList: List[String], taskNameList: List[String])
  private val conditionList = conditionSettingsList.toList.map(settings => Condition(settings.get[String]("name"),
    Flow.stringList(settings, "after"), Flow.stringList(settings, "when"), Flow.stringList(settings, "tasks")))

  def conditionTaskList(conditionNameSet: Set[String], completedTaskNameSet: Set[String], document: DocumentData): (List[String], List[Task]) = {
    val metConditionList = conditionList.filter(condition => !conditionNameSet(condition.name) &&
      condition.afterTaskNameList.forall(completedTaskNameSet) && JsonData.missingFields(condition.whenFieldList, document.toJson).isEmpty)
    (metConditionList.map(_.name), metConditionList.flatMap(_.taskNameList).map(flow.existingTask))
  }
}

/** Per-state timeouts (setting `timeouts { <state id> { seconds = N, durable = false } }`). */
private[flow] trait TimeoutSettings {
  protected def settings: Configuration
  private def timeouts = settings.getOptional[Configuration]("timeouts").getOrElse(Configuration.empty)
  def timeoutPresent: Boolean = timeouts.subKeys.nonEmpty
  def timeoutPresent(stateId: String): Boolean = timeouts.has(stateId)
  def durableTimeout(stateId: String): Boolean = timeouts.getOptional[Boolean](s"$stateId.durable").getOrElse(false)
  def timeoutInSecond(stateId: String): Int = timeouts.getOptional[Int](s"$stateId.seconds").getOrElse(0)
}
