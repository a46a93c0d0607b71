/*
 * Carries a flow name as a stream event and converts it to and from JSON and BSON documents, both
 * under the key "fqFlowName". The companion supplies the JSON Reads and Writes and parses
 * documents through the secondary constructor that reads a DocumentWrapper.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, JsonReader}
import org.bson.Document
import play.api.libs.json.{JsObject, JsPath, Json, Reads, Writes}

object FlowStallAllNetSet extends JsonReader[FlowStallAllNetSet] with DocumentReader[FlowStallAllNetSet] {
  def fromDocument(document: Document): FlowStallAllNetSet =
    new FlowStallAllNetSet(new DocumentWrapper(document))

  implicit val jsonWrites: Writes[FlowStallAllNetSet] {
    def writes(me: FlowStallAllNetSet): JsObject
  } = new Writes[FlowStallAllNetSet] {
    def writes(me: FlowStallAllNetSet): JsObject =
      Json.obj(
        "fqFlowName" -> me.fqFlowName
      )
  }

  /**
   * Returns a JsResult that fails when fqFlowName is missing or is not a string.
   */
  def fromJson(json: JsObject) = json.validate[FlowStallAllNetSet]

  implicit val jsonReads: Reads[FlowStallAllNetSet] =
    (JsPath \ "fqFlowName").read[String].map(fqFlowName => new FlowStallAllNetSet(fqFlowName))
}

case class FlowStallAllNetSet(
  fqFlowName: String,
) extends ValeyStreamEvent {

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getString("fqFlowName")
  )

  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString(): String =
    s"FlowStallAllNetSet(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"})"

  /**
   * Resolves to itself, unchanged.
   */
  override def resolve = this

  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putString("fqFlowName", fqFlowName)
    ret
  }
}
