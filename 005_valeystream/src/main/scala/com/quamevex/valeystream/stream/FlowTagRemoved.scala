package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

//-----------------------------------FlowTagRemoved-----------------------------------//
case class FlowTagRemoved(flowId: Id, key : String) extends ValeyStreamEvent with FlowEventTag {
  def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def resolve: FlowTagRemoved  = this

  override def toString: String = s"FlowTagRemoved(flowId=${if (flowId == null) "null" else flowId.toString},key=${if (key == null) "null" else key.toString})"

  //-----------------------------------Mongo-----------------------------------//
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", this.flowId)
    wrapper.putString("key", this.key)
    ret
  }
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getString("key")
  )
}

object FlowTagRemoved extends JsonReader[FlowTagRemoved] with DocumentReader[FlowTagRemoved] {
  implicit val jsonWrites = new Writes[FlowTagRemoved] {
    def writes(me: FlowTagRemoved): JsObject = {
      Json.obj(
        "flowId" -> me.flowId,
        "key" -> me.key
      )
    }
  }

  /**
   * This returns a JsResult instead of throwing, so a missing or mistyped flowId or key comes back
   * as a JsError from jsonReads.
   */
  def fromJson(json: JsObject) = json.validate[FlowTagRemoved]
  implicit val jsonReads: Reads[FlowTagRemoved] = {
    (
      (JsPath \ "flowId").read[Id] and
        (JsPath \ "key").read[String]
      )(FlowTagRemoved.apply _)
  }

  //-----------------------------------Mongo-----------------------------------//
  def fromDocument(document: Document): FlowTagRemoved = new FlowTagRemoved(new DocumentWrapper(document))
}
