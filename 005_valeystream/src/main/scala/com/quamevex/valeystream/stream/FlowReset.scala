/*
 * Defines an event holding two Ids, flowId and sourceFlowId, that converts to and from Play JSON
 * and BSON Documents under those same two key names. The companion supplies the JSON Writes, the
 * Reads and the Document reader, while the case class writes itself back out. It carries
 * FlowStateChangedEventTag as well as FlowEventTag.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

import com.iteration3.smile
import smile.{Id, IdReads, IdWrites, JsonReader, DocumentReader}
import smile.mongo._

import org.bson.Document

object FlowReset extends JsonReader[FlowReset] with DocumentReader[FlowReset]{
  implicit val jsonWrites = new Writes[FlowReset] {
  def writes(me: FlowReset):JsObject = Json.obj(
    "flowId" -> me.flowId,
    "sourceFlowId" -> me.sourceFlowId
  )}
  /**
   * Passes jsonReads explicitly; the result is a JsError when either key is absent or not readable
   * as an Id.
   */
  def fromJson(json: JsObject):JsResult[FlowReset] = json.validate[FlowReset](jsonReads)
  implicit val jsonReads: Reads[FlowReset] = (
    ((__ \ "flowId").read[Id]) and
    ((__ \ "sourceFlowId").read[Id])
  )(FlowReset.apply _)
  def fromDocument(document: Document):FlowReset = new FlowReset(new DocumentWrapper(document))
}

case class FlowReset(val flowId: Id,val sourceFlowId: Id) extends ValeyStreamEvent with FlowEventTag with FlowStateChangedEventTag {
  /**
   * The cast holds because jsonWrites builds its value with Json.obj.
   */
  def toJson:JsObject = Json.toJson[FlowReset](this)(FlowReset.jsonWrites).asInstanceOf[JsObject]
  override def toString():String = "FlowReset(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId=" + sourceFlowId.toString) + ")"
  override def resolve = this 
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("sourceFlowId")
  )
  def toDocument:Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("sourceFlowId", sourceFlowId)
    ret
  }
}
