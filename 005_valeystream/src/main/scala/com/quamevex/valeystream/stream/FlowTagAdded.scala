package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

//-----------------------------------FlowTagAdded-----------------------------------//
case class FlowTagAdded(flowId : Id, key : String, value : String) extends ValeyStreamEvent with FlowEventTag {
  /**
   * This goes through the companion's implicit jsonWrites, which always builds a JsObject, so the
   * cast cannot fail.
   */
  def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def resolve: FlowTagAdded  = this

  /**
   * Each field is checked for null before toString is called on it, and "null" is printed in its
   * place.
   */
  override def toString: String = s"FlowTagAdded(flowId=${if (flowId == null) "null" else flowId.toString},key=${if (key == null) "null" else key.toString},value=${if (value == null) "null" else value.toString})"

  //-----------------------------------Mongo-----------------------------------//
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", this.flowId)
    wrapper.putString("key", this.key)
    wrapper.putString("value", this.value)
    ret
  }
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getString("key"),
    wrapper.getString("value")
  )
}

object FlowTagAdded extends JsonReader[FlowTagAdded] with DocumentReader[FlowTagAdded] {
  implicit val jsonWrites = new Writes[FlowTagAdded] {
    def writes(me: FlowTagAdded): JsObject = {
      Json.obj(
        "flowId" -> me.flowId,
        "key" -> me.key,
        "value" -> me.value
      )
    }
  }

  def fromJson(json: JsObject) = json.validate[FlowTagAdded]
  implicit val jsonReads: Reads[FlowTagAdded] = {
    (
      (JsPath \ "flowId").read[Id] and
        (JsPath \ "key").read[String] and
        (JsPath \ "value").read[String]
      )(FlowTagAdded.apply _)
  }


  //-----------------------------------Mongo-----------------------------------//
  def fromDocument(document: Document): FlowTagAdded = new FlowTagAdded(new DocumentWrapper(document))
}
