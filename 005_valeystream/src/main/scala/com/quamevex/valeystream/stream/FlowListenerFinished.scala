package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile._
import org.bson.Document
import play.api.libs.json._

object FlowListenerFinished extends JsonReader[FlowListenerFinished] with DocumentReader[FlowListenerFinished] {
  implicit val jsonWrites = new Writes[FlowListenerFinished] {
    def writes(me: FlowListenerFinished) = Json.obj(
      "flowId" -> Json.toJson(me.flowId)
    )
  }
  def fromJson(json: JsObject): JsResult[FlowListenerFinished] = {
    json.validate[FlowListenerFinished]
  }
  /**
   * With only one field no combinator is needed, so the Id read at "flowId" is mapped straight
   * into apply. A missing or mistyped key yields a JsError.
   */
  implicit val jsonReads: Reads[FlowListenerFinished] = (
    (JsPath \ "flowId").read[Id]
  ).map(FlowListenerFinished.apply _)

  def fromDocument(document: Document): FlowListenerFinished = {
    new FlowListenerFinished(new DocumentWrapper(document))
  }
}

case class FlowListenerFinished (
  val flowId: Id
) extends ValeyStreamEvent with FlowEventTag {
  def this(wrapper: DocumentWrapper) {
    this (
      wrapper.getId("flowId")
    )
  }
  def toJson: JsObject = {
    // The cast holds because jsonWrites always builds a Json.obj.
    Json.toJson(this).asInstanceOf[JsObject]
  }
  override def toString(): String = {
    "FlowListenerFinished" + "(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }
  override def resolve: FlowListenerFinished = this
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    ret
  }
}
