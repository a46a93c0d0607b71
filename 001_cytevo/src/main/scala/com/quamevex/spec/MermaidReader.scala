package com.quamevex.spec

import com.iteration3.smile.Jsonable
import com.iteration3.smile.flow.Flow
import play.api.libs.json.{JsObject, Json}

/**
 * A Mermaid flowchart of one net of a flow.
 */
case class Mermaid(fqFlowName: String, netName: String, flowchart: String) extends Jsonable {
  def toJson: JsObject = Json.obj("fqFlowName" -> fqFlowName, "netName" -> netName, "mermaid" -> flowchart)
}

object MermaidReader {

  /**
   * Connectors are drawn as circles and tasks as boxes labelled with the task's label; each
   * connector has an arrow from its inbound tasks and one to each of its outbound tasks. None when
   * the flow or the net is unknown.
   */
  def toMermaid(fqFlowName: String, netName: String): Option[Mermaid] =
    for {
      flow <- Flow.findFlow(fqFlowName)
      net <- flow.netMap.get(netName)
    } yield {
      val connectorList = net.connectorMap.values.toList.sortBy(_.name())
      val taskNameList = connectorList.flatMap(connector => connector.inboundTaskNameList ++ connector.outboundTaskNameList).distinct
      val lines =
        connectorList.map(connector => s"  ${connectorId(connector.name())}((${connector.name()}))") ++
        taskNameList.map(taskName => s"  ${taskId(taskName)}[${flow.findTask(taskName).fold(taskName)(_.label)}]") ++
        connectorList.flatMap(connector =>
          connector.inboundTaskNameList.map(taskName => s"  ${taskId(taskName)} --> ${connectorId(connector.name())}") ++
          connector.outboundTaskNameList.map(taskName => s"  ${connectorId(connector.name())} --> ${taskId(taskName)}"))
      Mermaid(fqFlowName, netName, ("flowchart LR" :: lines).mkString("\n"))
    }

  // Mermaid node ids take letters, digits and underscores; the prefix keeps a task apart from a
  // connector of the same name.
  private def connectorId(name: String) = "c_" + name.replaceAll("\\W", "_")

  private def taskId(name: String) = "t_" + name.replaceAll("\\W", "_")
}
