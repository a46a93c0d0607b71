package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._

import com.iteration3.smile._

import com.iteration3.smile.mongo.DocumentWrapper

object FlowEnded extends JsonReader[FlowEnded] with DocumentReader[FlowEnded] {

  implicit val jsonWrites = new Writes[FlowEnded] {
    def writes(me: FlowEnded) = Json.obj(
      "flowId" -> Json.toJson(me.flowId)
    )
  }

  def fromJson(json : JsObject): JsResult[FlowEnded] = json.validate(jsonReads)

  /**
   * With only one field, the path reader is mapped straight into the constructor. A missing or
   * non-Id flowId yields a JsError.
   */
  implicit val jsonReads : Reads[FlowEnded] = (
    (JsPath \ "flowId").read[Id] map { flowId => 
      new FlowEnded(flowId)
    }
  )

	def fromDocument(document: Document) = new FlowEnded(new DocumentWrapper(document))
}

case class FlowEnded(
  val flowId: Id
) extends ValeyStreamEvent with FlowEventTag {

  def this(wrapper : DocumentWrapper) = {
    this (
      wrapper.getId("flowId")
    )
  }

  /**
   * The cast holds because jsonWrites always builds a Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString(): String =
    "FlowEnded(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
      ")"

  /**
   * There are no fields to resolve, so the event returns itself.
   */
  override def resolve: FlowEnded = {
    this
  }

  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)

    ret
  }
}
