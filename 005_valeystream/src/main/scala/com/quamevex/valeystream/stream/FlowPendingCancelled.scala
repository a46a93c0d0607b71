/*
 * Event recording that a pending flow was cancelled for one source, carrying two Ids. It is stored
 * as a BSON document, built and read back through DocumentWrapper, and sent as a Play JSON object.
 * Both encodings use the keys flowId and sourceId. The companion object holds the readers and
 * writers.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper

/**
 * A pending flow was cancelled for a source
 */
case class FlowPendingCancelled(flowId: Id, sourceId: Id) extends ValeyStreamEvent with FlowEventTag {

  override def resolve = this
  
  /**
   * Both fields are stored with putId, and the wrapper constructor reads them back with getId
   * under the same keys.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("sourceId", sourceId)
    ret
  }

  /**
   * The cast holds because jsonWrites always returns a Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowPendingCancelled.jsonWrites).asInstanceOf[JsObject]

  /**
   * Null fields print as name=null, so this never dereferences a missing Id.
   */
  override def toString(): String =
    "FlowPendingCancelled(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) + ")"
  
  def this(wrapper: DocumentWrapper) {
      this (
      wrapper.getId("flowId"),
      wrapper.getId("sourceId"))
  }
}

object FlowPendingCancelled extends JsonReader[FlowPendingCancelled] with DocumentReader[FlowPendingCancelled] {

  implicit val jsonWrites = new Writes[FlowPendingCancelled] {
    def writes(me : FlowPendingCancelled) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "sourceId" -> Json.toJson(me.sourceId))
  }
	/**
	 * jsonReads is declared below, but it is initialized together with the object before fromJson
	 * can run.
	 */
	def fromJson(json: JsObject) = json.validate[FlowPendingCancelled](jsonReads)

  implicit val jsonReads: Reads[FlowPendingCancelled] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "sourceId").read[Id])(FlowPendingCancelled.apply _)

	/**
	 * Wraps the raw document so the secondary constructor can read both Ids from it.
	 */
	def fromDocument(document: Document): FlowPendingCancelled = new FlowPendingCancelled(new DocumentWrapper(document))
  
}
