/*
 * Event recording that a flow's data string changed. It has two encodings that use the same keys,
 * flowId and data: a BSON document, written and read back through DocumentWrapper, and a Play JSON
 * object. The companion object supplies the readers for both encodings.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper

/**
 * A flow's document was updated
 */
case class FlowDocumentUpdated(flowId: Id, data: String) extends ValeyStreamEvent with FlowEventTag {

  override def resolve = this
  
  /**
   * The keys written here must match the ones the wrapper constructor reads, or fromDocument will
   * not recover the event.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putString("data", data)
    ret
  }

  /**
   * The cast cannot fail because jsonWrites always builds its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowDocumentUpdated.jsonWrites).asInstanceOf[JsObject]

  /**
   * A null field prints as name=null instead of throwing, for example
   * FlowDocumentUpdated(flowId=null,data=x).
   */
  override def toString(): String =
    "FlowDocumentUpdated(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (data == null) "data=null" else "data=" + data.toString) + ")"
  
  def this(wrapper: DocumentWrapper) {
      this (
      wrapper.getId("flowId"),
      wrapper.getString("data"))
  }
}

object FlowDocumentUpdated extends JsonReader[FlowDocumentUpdated] with DocumentReader[FlowDocumentUpdated] {

  implicit val jsonWrites = new Writes[FlowDocumentUpdated] {
    def writes(me : FlowDocumentUpdated) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "data" -> Json.toJson(me.data))
  }
	/**
	 * Returns a JsError rather than throwing when either key is missing or holds the wrong type.
	 */
	def fromJson(json: JsObject) = json.validate[FlowDocumentUpdated](jsonReads)

  implicit val jsonReads: Reads[FlowDocumentUpdated] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "data").read[String])(FlowDocumentUpdated.apply _)

	def fromDocument(document: Document): FlowDocumentUpdated = new FlowDocumentUpdated(new DocumentWrapper(document))
  
}
