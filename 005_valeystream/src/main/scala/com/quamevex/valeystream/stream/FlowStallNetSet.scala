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

case class FlowStallNetSet(fqFlowName : String, netName : String) extends ValeyStreamEvent {

  /**
   * The cast cannot fail, because jsonWrites always builds its value with Json.obj.
   */
  def toJson = Json.toJson(this)(FlowStallNetSet.jsonWrites).asInstanceOf[JsObject]

  override def toString() : String = {
    return s"""FlowStallNetSet(${if ( fqFlowName==null ) "fqFlowName=null" else "fqFlowName="+fqFlowName.toString},${if ( netName==null ) "netName=null" else "netName="+netName.toString})"""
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

object FlowStallNetSet extends JsonReader[FlowStallNetSet] with DocumentReader[FlowStallNetSet] {

  implicit val jsonWrites = new Writes[FlowStallNetSet] {
    def writes(me: FlowStallNetSet) = Json.obj(
      "fqFlowName" -> Json.toJson(me.fqFlowName),
      "netName" -> Json.toJson(me.netName))
  }

  def fromJson(json: JsObject) : JsResult[FlowStallNetSet] = {
    // Relies on the implicit jsonReads below, so a missing or non-string field gives a JsError
    // instead of throwing.
    json.validate[FlowStallNetSet]
  }

  implicit val jsonReads: Reads[FlowStallNetSet] = (
      (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "netName").read[String]
    )(FlowStallNetSet.apply _)

  def fromDocument(document:Document) : FlowStallNetSet = {
    return new FlowStallNetSet(new DocumentWrapper(document)
    )
  }

}
