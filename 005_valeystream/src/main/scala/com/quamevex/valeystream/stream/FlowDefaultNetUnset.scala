package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper

import play.api.libs.json.{JsObject, JsPath, Json, Reads, Writes}
import Reads._
import play.api.libs.functional.syntax._

 object FlowDefaultNetUnset extends JsonReader[FlowDefaultNetUnset]  with DocumentReader[FlowDefaultNetUnset] {
   implicit val jsonWrites = new Writes[FlowDefaultNetUnset] {
    def writes(me: FlowDefaultNetUnset) = Json.obj(
      "fqFlowName" -> me.fqFlowName
    )
  }

  def fromJson(json: JsObject) = json.validate[FlowDefaultNetUnset]

  /**
   * With only one field there is nothing for the and-builder to combine, so the single read is
   * mapped straight into apply.
   */
  implicit val jsonReads: Reads[FlowDefaultNetUnset] =
    (JsPath \ "fqFlowName").read[String].map(FlowDefaultNetUnset.apply _)

  def fromDocument(document: org.bson.Document) = new FlowDefaultNetUnset(new DocumentWrapper(document))

 }

/**
 * Indicates that there is no longer any default net.
 */
case class FlowDefaultNetUnset(
    val fqFlowName: String
  ) extends ValeyStreamEvent {

    def this(wrapper: DocumentWrapper) = 
      this(
        wrapper.getString("fqFlowName")
      )

  /**
   * The cast holds because jsonWrites returns Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * A null fqFlowName prints as "fqFlowName=null" instead of failing on toString.
   */
  override def toString(): String = "FlowDefaultNetUnset(" +
    (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) +
      ")"

  override def resolve: FlowDefaultNetUnset = this

  /**
   * The document holds only fqFlowName, the one key the wrapper constructor reads back.
   */
  def toDocument: org.bson.Document = {
    val ret = new org.bson.Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putString("fqFlowName", this.fqFlowName)

    return ret
  }
}
