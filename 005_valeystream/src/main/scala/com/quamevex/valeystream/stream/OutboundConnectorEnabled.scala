package com.quamevex.valeystream.stream

import org.bson.Document

import play.api.libs.json.Writes
import play.api.libs.json.Reads
import play.api.libs.json.JsObject
import play.api.libs.json.JsPath
import play.api.libs.json.Json
import play.api.libs.functional.syntax._

import com.iteration3.smile.Id
import com.iteration3.smile.JsonReader
import com.iteration3.smile.DocumentReader
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites

case class OutboundConnectorEnabled(override val flowId:Id, taskName:String, connectorName:String) extends ValeyStreamEvent with FlowEventTag {
  /**
   * Reads each field by key from the wrapped document; fromDocument builds events through this
   * constructor.
   */
  def this(wrapper:DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getString("taskName"),
    wrapper.getString("connectorName")
  )

  /**
   * The cast holds because the companion's implicit jsonWrites always builds a Json.obj.
   */
  def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Prints a null field as, say, taskName=null instead of calling toString on it.
   */
  override def toString(): String =
    "OutboundConnectorEnabled(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (connectorName == null) "connectorName=null" else "connectorName=" + connectorName.toString) +
      ")"

  override def resolve:OutboundConnectorEnabled = this

  /**
   * Fills a fresh Document through a wrapper and returns that Document itself.
   */
  def toDocument:Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putString("taskName", taskName)
    wrapper.putString("connectorName", connectorName)

    ret
  }
}

object OutboundConnectorEnabled extends JsonReader[OutboundConnectorEnabled] with DocumentReader[OutboundConnectorEnabled] {
  implicit val jsonWrites = new Writes[OutboundConnectorEnabled] {
    def writes(me:OutboundConnectorEnabled) = Json.obj(
        "flowId"->Json.toJson(me.flowId),
        "taskName"->Json.toJson(me.taskName),
        "connectorName"->Json.toJson(me.connectorName)
    )
  }

  /**
   * A missing or mistyped key gives a JsError, not an exception.
   */
  override def fromJson(json:JsObject) = json.validate[OutboundConnectorEnabled]
  implicit val jsonReads:Reads[OutboundConnectorEnabled] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskName").read[String] and
    (JsPath \ "connectorName").read[String]
  )(OutboundConnectorEnabled.apply _)

  def fromDocument(document:Document) = new OutboundConnectorEnabled(new DocumentWrapper(document))
}
