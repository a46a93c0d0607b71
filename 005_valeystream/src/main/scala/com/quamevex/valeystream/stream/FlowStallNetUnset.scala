/*
 * Has the same shape as FlowStallNetSet, but for a separate event type with the same two fields.
 * The event serializes to a play-json object and to a BSON document under fqFlowName and netName.
 * The companion rebuilds it from JSON through jsonReads, and from a document through the auxiliary
 * constructor that takes a DocumentWrapper.
 */
package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json.Json
import com.iteration3.smile.JsonReader
import play.api.libs.json.JsObject
import play.api.libs.json.Reads
import play.api.libs.json.JsPath
import play.api.libs.functional.syntax._
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.DocumentReader
import play.api.libs.json.JsResult
import play.api.libs.json.Writes

case class FlowStallNetUnset(fqFlowName : String, netName : String) extends ValeyStreamEvent {

  def toJson = Json.toJson(this)(FlowStallNetUnset.jsonWrites).asInstanceOf[JsObject]

  /**
   * Tests each field for null before calling toString on it, since calling toString on a null
   * field would throw a NullPointerException.
   */
  override def toString() : String = {
    return s"""FlowStallNetUnset(${if ( fqFlowName==null ) "fqFlowName=null" else "fqFlowName="+fqFlowName.toString},${if ( netName==null ) "netName=null" else "netName="+netName.toString})"""
  }

  override def resolve = this

  def toDocument : Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putString("netName", netName)
    ret
  }

  def this(wrapper : DocumentWrapper) = this(wrapper.getString("fqFlowName"), wrapper.getString("netName"))

}

object FlowStallNetUnset extends JsonReader[FlowStallNetUnset] with DocumentReader[FlowStallNetUnset] {

  implicit val jsonWrites = new Writes[FlowStallNetUnset] {
    def writes(me: FlowStallNetUnset) = Json.obj(
      "fqFlowName" -> Json.toJson(me.fqFlowName),
      "netName" -> Json.toJson(me.netName))
  }

  def fromJson(json: JsObject) : JsResult[FlowStallNetUnset] = {
    json.validate[FlowStallNetUnset]
  }

  /**
   * Both paths are required strings, and apply builds the instance only after both reads succeed.
   * For example, {"fqFlowName":"a"} alone fails on netName.
   */
  implicit val jsonReads: Reads[FlowStallNetUnset] = (
      (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "netName").read[String]
    )(FlowStallNetUnset.apply _)

  def fromDocument(document:Document) : FlowStallNetUnset = {
    return new FlowStallNetUnset(new DocumentWrapper(document)
    )
  }

}
