/*
 * Represents the event that a timeout was scheduled for a flow, holding the flow's id, name, a
 * state string and a time. It converts to and from two stored forms, a Play JSON object and a BSON
 * Document, and both use the same four keys: flowId, flowName, state and at. The companion object
 * supplies the JSON Writes and Reads along with fromJson and fromDocument.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DateTime, DocumentReader, Id, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json.{JsObject, Json}

case class FlowTimeoutScheduled(
  flowId:Id,
  flowName:String,
  state:String,
  at:DateTime
) extends ValeyStreamEvent with FlowEventTag {
  def this (wrapper:DocumentWrapper) = this(
    flowId = wrapper.getId("flowId"),
    flowName = wrapper.getString("flowName"),
    state = wrapper.getString("state"),
    at = wrapper.getDateTime("at")
  )

  /**
   * The Writes is passed explicitly; the cast holds because jsonWrites always builds its result
   * with Json.obj.
   */
  def toJson:JsObject = Json.toJson(this)(FlowTimeoutScheduled.jsonWrites).asInstanceOf[JsObject]

  /**
   * Prints each null field as "null" rather than calling toString on it.
   */
  override def toString():String = "FlowTimeoutScheduled(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
    (if (state == null) "state=null" else "state=" + state.toString) + "," +
    (if (at == null) "at=null" else "at=" + at.toString) + ")"

  /**
   * Fills a new Document through a wrapper and returns the Document itself, not the wrapper.
   */
  def toDocument:Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putString("flowName", flowName)
    wrapper.putString("state", state)
    wrapper.putDateTime("at", at)

    ret
  }

  /**
   * This event needs no further resolving, so it returns itself.
   */
  override def resolve: FlowTimeoutScheduled = this
}

object FlowTimeoutScheduled extends JsonReader[FlowTimeoutScheduled] with DocumentReader[FlowTimeoutScheduled] {
  import com.iteration3.smile.{DateTimeWrites, IdWrites}
  implicit val jsonWrites = new play.api.libs.json.Writes[FlowTimeoutScheduled] {
    def writes (me:FlowTimeoutScheduled) = Json.obj(
      "flowId" -> play.api.libs.json.Json.toJson(me.flowId)(IdWrites),
      "flowName" -> play.api.libs.json.Json.toJson(me.flowName),
      "state" -> play.api.libs.json.Json.toJson(me.state),
      "at" -> play.api.libs.json.Json.toJson(me.at)(DateTimeWrites)
    )
  }
  def fromJson (json:JsObject) = json.validate[FlowTimeoutScheduled]
  import com.iteration3.smile.{DateTimeReads, IdReads}
  import play.api.libs.functional.syntax._
  /**
   * A missing or mistyped key yields a JsError from fromJson instead of an exception.
   */
  implicit val jsonReads:play.api.libs.json.Reads[FlowTimeoutScheduled] = (
    (play.api.libs.json.JsPath \ "flowId").read[Id](IdReads) and
    (play.api.libs.json.JsPath \ "flowName").read[String] and
    (play.api.libs.json.JsPath \ "state").read[String] and
    (play.api.libs.json.JsPath \ "at").read[DateTime](DateTimeReads)
  )(FlowTimeoutScheduled.apply _)

  def fromDocument (document:Document):FlowTimeoutScheduled = new FlowTimeoutScheduled(new DocumentWrapper(document))
}
