/*
 * Carries a single flow name as a stream event and converts it to and from JSON and a BSON
 * document, both under the key "fqFlowName". The DocumentWrapper constructor, used by
 * fromDocument, reads that key back, and jsonReads and jsonWrites form the matching JSON pair.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper

case class FlowStallAllNetUnset (
    fqFlowName: String
  ) extends ValeyStreamEvent {

  def this(wrapper: DocumentWrapper) = {
    this (
      wrapper.getString("fqFlowName")
    )
  }

  /**
   * The cast to JsObject holds because jsonWrites builds its value with Json.obj.
   */
  def toJson = play.api.libs.json.Json.toJson(this)(FlowStallAllNetUnset.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

  /**
   * A null name prints as "fqFlowName=null" rather than throwing.
   */
  override def toString(): String =
    "FlowStallAllNetUnset(" +
      (if (fqFlowName== null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + ")"

  override def resolve: FlowStallAllNetUnset = this

  def toDocument: org.bson.Document = {
    val ret = new org.bson.Document()
    val wrapper = new DocumentWrapper(ret)
    // The key must match the one read in the DocumentWrapper constructor, or fromDocument will not
    // find the name.
    wrapper.putString("fqFlowName", fqFlowName);
    ret
  }

}

object FlowStallAllNetUnset extends com.iteration3.smile.JsonReader[FlowStallAllNetUnset] with com.iteration3.smile.DocumentReader[FlowStallAllNetUnset] {

  def fromJson(json: play.api.libs.json.JsObject): play.api.libs.json.JsResult[FlowStallAllNetUnset] = json.validate[FlowStallAllNetUnset]
  def fromDocument(document: org.bson.Document): FlowStallAllNetUnset = new FlowStallAllNetUnset(new com.iteration3.smile.mongo.DocumentWrapper(document))

  import play.api.libs.json.Reads
  import play.api.libs.json.JsPath
  import play.api.libs.functional.syntax._
  /**
   * If "fqFlowName" is missing or not a string, fromJson returns a JsError rather than throwing.
   */
  implicit val jsonReads: Reads[FlowStallAllNetUnset] = {
      (JsPath \ "fqFlowName").read[String].map(FlowStallAllNetUnset(_))
  }

  import play.api.libs.json.Writes
  import play.api.libs.json.Json
  implicit val jsonWrites = new Writes[FlowStallAllNetUnset] {
    def writes(me: FlowStallAllNetUnset) = Json.obj(
      "fqFlowName" -> me.fqFlowName
    )
  }

}
