/*
 * Converts a flow-reset link event, which pairs a flow id with a new flow id plus optional reason
 * and actor, to and from Mongo BSON documents and Play JSON. The class writes both forms, and its
 * companion reads them back under the same four keys, so each form round-trips through one shared
 * key set.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

// Sent when the flow is linked to another flow because the flow was reset
case class FlowResetLinked(
  flowId: Id,
  newFlowId: Id,
  reason: Option[String] = None,
  whoDidIt: Option[String]  = None) extends ValeyStreamEvent with FlowEventTag {

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("newFlowId"),
    wrapper.getStringOption("reason"),
    wrapper.getStringOption("whoDidIt")
  )

  /**
   * Passes the companion's writer explicitly; the cast holds because that writer always builds its
   * result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowResetLinked.jsonWrites).asInstanceOf[JsObject]

  /**
   * Checks each field for null by hand, so an instance built with null ids still prints instead of
   * throwing.
   */
  override def toString: String = "FlowResetLinked(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (newFlowId == null) "newFlowId=null" else "newFlowId=" + newFlowId.toString) + "," +
    (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
    (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) +
    ")"

  override def resolve: FlowResetLinked = this

  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("newFlowId", newFlowId)
    wrapper.putStringOption("reason", reason)
    wrapper.putStringOption("whoDidIt", whoDidIt)
    ret
  }
}

object FlowResetLinked extends JsonReader[FlowResetLinked] with DocumentReader[FlowResetLinked] {

  /**
   * All four keys are always emitted, whether the optional fields are set or not.
   */
  implicit val jsonWrites = new Writes[FlowResetLinked] {
    def writes(me: FlowResetLinked) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "newFlowId" -> Json.toJson(me.newFlowId),
      "reason" -> Json.toJson(me.reason),
      "whoDidIt" -> Json.toJson(me.whoDidIt)
    )
  }

  def fromJson(json: JsObject): JsResult[FlowResetLinked] = {
    json.validate(jsonReads)
  }

  def fromDocument(document: Document): FlowResetLinked = {
    new FlowResetLinked(new DocumentWrapper(document))
  }

  /**
   * readNullable turns a missing or null reason or whoDidIt into None, while a missing id fails
   * validation; the field order must match apply's parameters.
   */
  implicit val jsonReads: Reads[FlowResetLinked] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "newFlowId").read[Id] and
    (JsPath \ "reason").readNullable[String] and
    (JsPath \ "whoDidIt").readNullable[String]
  )(FlowResetLinked.apply _)

}
