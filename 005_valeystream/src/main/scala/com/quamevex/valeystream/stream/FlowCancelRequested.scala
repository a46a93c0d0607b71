/*
 * Represents a request to cancel a flow as an event, and converts it to and from Play JSON and
 * BSON Documents. The companion object supplies the JSON Reads/Writes and the Document reader, and
 * the case class writes itself back out. Both formats use the same four keys: flowId, reason,
 * whoDidIt and sourceId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

object FlowCancelRequested extends JsonReader[FlowCancelRequested] with DocumentReader[FlowCancelRequested] {
  implicit val jsonWrites = new Writes[FlowCancelRequested] {
    def writes(me: FlowCancelRequested): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "reason" -> Json.toJson(me.reason),
      "whoDidIt" -> Json.toJson(me.whoDidIt),
      "sourceId" -> Json.toJson(me.sourceId)
    )
  }
  def fromJson(json: JsObject): JsResult[FlowCancelRequested] = json.validate[FlowCancelRequested]
  /**
   * The combinator order must match the apply parameter order. flowId and sourceId are required,
   * so a missing one yields a JsError; reason and whoDidIt use readNullable, so an absent or null
   * value becomes None.
   */
  implicit val jsonReads: Reads[FlowCancelRequested] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "reason").readNullable[String] and
    (JsPath \ "whoDidIt").readNullable[String] and
    (JsPath \ "sourceId").read[Id]
  )(FlowCancelRequested.apply _)

  def fromDocument(document: Document): FlowCancelRequested = new FlowCancelRequested(new DocumentWrapper(document))
}

/**
  * This is emitted when the Flow is requested to be cancelled
  * @param flowId which flow
  * @param sourceId which source id is emitting this event
  */
case class FlowCancelRequested(flowId: Id,
                               reason: Option[String] = None, whoDidIt: Option[String] = None,
                               sourceId: Id) extends ValeyStreamEvent with FlowEventTag {
  def this(wrapper: DocumentWrapper) = this(wrapper.getId("flowId"),
    wrapper.getStringOption("reason"),
    wrapper.getStringOption("whoDidIt"),
    wrapper.getId("sourceId"))

  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  /**
   * Each field is null-checked, so printing a partly built instance does not throw.
   */
  override def toString: String = "FlowCancelRequested(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," + (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + "," + (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) + ")"
  override def resolve = this

  /**
   * Builds a fresh Document through DocumentWrapper, using the keys the wrapper constructor reads.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putStringOption("reason", reason)
    wrapper.putStringOption("whoDidIt", whoDidIt)
    wrapper.putId("sourceId", sourceId)
    ret
  }
}
