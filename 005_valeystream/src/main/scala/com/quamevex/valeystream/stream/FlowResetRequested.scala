/*
 * Event recording a request to reset a flow from flowId to newFlowId, with an optional reason and
 * name of who did it. It converts to and from Play JSON and BSON documents, and both formats use
 * the same four keys. The two Ids are required, while reason and whoDidIt may be absent.
 */
package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile._

import com.iteration3.smile.mongo.DocumentWrapper

object FlowResetRequested extends JsonReader[FlowResetRequested] with DocumentReader[FlowResetRequested] {

  implicit val jsonWrites = new Writes[FlowResetRequested] {
    def writes(me: FlowResetRequested) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "newFlowId" -> Json.toJson(me.newFlowId),
      "reason" -> Json.toJson(me.reason),
      "whoDidIt" -> Json.toJson(me.whoDidIt)
    )
  }

  def fromJson(json : JsObject): JsResult[FlowResetRequested] = json.validate(jsonReads)

  /**
   * Fields are combined in declaration order with the functional-syntax builder. readNullable
   * turns a missing or null reason or whoDidIt into None, whereas a missing flowId or newFlowId
   * fails the whole read with a JsError.
   */
  implicit val jsonReads : Reads[FlowResetRequested] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "newFlowId").read[Id] and
    (JsPath \ "reason").readNullable[String] and
    (JsPath \ "whoDidIt").readNullable[String]
  )((flowId, newFlowId, reason, whoDidIt) => new FlowResetRequested(flowId, newFlowId, reason, whoDidIt))

	def fromDocument(document: Document) = new FlowResetRequested(new DocumentWrapper(document))
}

/**
 * reason and whoDidIt default to None, so callers may leave them out.
 */
case class FlowResetRequested(
  val flowId: Id,
  val newFlowId: Id,
  val reason: Option[String] = None,
  val whoDidIt: Option[String] = None
) extends ValeyStreamEvent with FlowEventTag {

  /**
   * Builds the event from a BSON document. getStringOption reads the optional keys, so they come
   * back as Options.
   */
  def this(wrapper : DocumentWrapper) = {
    this (
      wrapper.getId("flowId"),
      wrapper.getId("newFlowId"),
      wrapper.getStringOption("reason"),
      wrapper.getStringOption("whoDidIt")
    )
  }

  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Option fields print as Some(...) or None, e.g. reason=Some(timeout).
   */
  override def toString(): String =
    "FlowResetRequested(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (newFlowId == null) "newFlowId=null" else "newFlowId=" + newFlowId.toString) + "," +
      (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
      (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) +
      ")"

  override def resolve: FlowResetRequested = {
    this
  }

  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putId("newFlowId", newFlowId)
    // putStringOption pairs with getStringOption in the document constructor.
    wrapper.putStringOption("reason", reason)
    wrapper.putStringOption("whoDidIt", whoDidIt)

    ret
  }
}
