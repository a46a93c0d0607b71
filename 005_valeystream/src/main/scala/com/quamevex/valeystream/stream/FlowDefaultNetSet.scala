package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper

import play.api.libs.json.{JsObject, JsPath, Json, Reads, Writes}
import Reads._
import play.api.libs.functional.syntax._

object FlowDefaultNetSet extends JsonReader[FlowDefaultNetSet] with DocumentReader[FlowDefaultNetSet] {
  implicit val jsonWrites = new Writes[FlowDefaultNetSet] {
    def writes(me: FlowDefaultNetSet) = Json.obj(
        "fqFlowName" -> me.fqFlowName,
        "netName" -> me.netName
    )
  }

  /**
   * Returns a JsResult rather than throwing, so a missing or non-string field gives a JsError.
   */
  def fromJson(json: JsObject) = json.validate[FlowDefaultNetSet]

  implicit val jsonReads: Reads[FlowDefaultNetSet] = (
    (JsPath \ "fqFlowName").read[String] and
    (JsPath \ "netName").read[String]
  ) (FlowDefaultNetSet.apply _)

  def fromDocument(document: org.bson.Document) = new FlowDefaultNetSet(new DocumentWrapper(document))
}

/**
 * Indicates the default net of a flow.
 */
case class FlowDefaultNetSet(
    val fqFlowName: String,
    val netName: String
  ) extends ValeyStreamEvent {

    def this(wrapper: DocumentWrapper) = 
      this(
        wrapper.getString("fqFlowName"),
        wrapper.getString("netName")
      )

      

  /**
   * The cast holds because jsonWrites always builds its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * The explicit null checks keep toString from being called on a null field.
   */
  override def toString(): String = "FlowDefaultNetSet(" +
    (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," + 
    (if (netName == null) "netName=null" else "netName=" + netName.toString) +
      ")"

  override def resolve: FlowDefaultNetSet = this

  def toDocument: org.bson.Document = {
    val ret = new org.bson.Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putString("fqFlowName", this.fqFlowName)
    wrapper.putString("netName", this.netName)

    return ret
  }
}
