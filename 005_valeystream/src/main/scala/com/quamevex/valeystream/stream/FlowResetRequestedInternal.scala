package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

import com.iteration3.smile
import smile.{Id, IdReads, IdWrites, JsonReader, DocumentReader}
import smile.mongo._

import org.bson.Document

object FlowResetRequestedInternal extends JsonReader[FlowResetRequestedInternal] with DocumentReader[FlowResetRequestedInternal]{
  implicit val jsonWrites = new Writes[FlowResetRequestedInternal] {
  def writes(me: FlowResetRequestedInternal):JsObject = Json.obj(
    "flowId" -> me.flowId,
    "sourceFlowId" -> me.sourceFlowId
  )}
  def fromJson(json: JsObject):JsResult[FlowResetRequestedInternal] = json.validate[FlowResetRequestedInternal](jsonReads)
  /**
   * Both paths must succeed for apply to run; otherwise the errors are gathered into one JsError.
   */
  implicit val jsonReads: Reads[FlowResetRequestedInternal] = (
    ((__ \ "flowId").read[Id]) and
    ((__ \ "sourceFlowId").read[Id])
  )(FlowResetRequestedInternal.apply _)
  def fromDocument(document: Document):FlowResetRequestedInternal = new FlowResetRequestedInternal(new DocumentWrapper(document))
}

case class FlowResetRequestedInternal(val flowId: Id,val sourceFlowId: Id) extends ValeyStreamEvent with FlowEventTag {
  def toJson:JsObject = Json.toJson[FlowResetRequestedInternal](this)(FlowResetRequestedInternal.jsonWrites).asInstanceOf[JsObject]
  /**
   * Prints "flowId=null" rather than throwing when a field is null.
   */
  override def toString():String = "FlowResetRequestedInternal(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId=" + sourceFlowId.toString) + ")"
  /**
   * resolve gives back this same instance.
   */
  override def resolve = this 
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("sourceFlowId")
  )
  /**
   * Fills a new Document through a DocumentWrapper using the keys that the auxiliary constructor
   * reads back.
   */
  def toDocument:Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("sourceFlowId", sourceFlowId)
    ret
  }
}
