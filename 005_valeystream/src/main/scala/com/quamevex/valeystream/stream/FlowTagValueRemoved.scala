/*
 * Records that one key/value tag pair was removed from a flow and converts the event to and from
 * Play JSON and BSON Documents. JSON goes through the companion's jsonWrites and jsonReads.
 * Documents go through DocumentWrapper, with fromDocument calling the wrapper constructor. Both
 * formats use the field names flowId, key and value, so a value written in one form is read back
 * under the same names.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, JsonReader}
import com.iteration3.smile.{Id, IdReads, IdWrites}
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class FlowTagValueRemoved (
   flowId: Id,
   key: String,
   value: String
) extends ValeyStreamEvent
  with FlowEventTag {

  
    import FlowTagValueRemoved.jsonWrites

    def this(wrapper: DocumentWrapper) =
      this(
        wrapper.getId("flowId"),
        wrapper.getString("key"),
        wrapper.getString("value")
      )

  /**
   * Json.obj builds the writer's result, so the cast to JsObject cannot fail here.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString(): String = {
    (
      
      "FlowTagValueRemoved(" +
      (if (flowId == null) "flowId=null" else ("flowId=" + flowId.toString)) + "," + 
      (if (key == null) "key=null" else ("key=" + key.toString)) + "," + 
      (if (value == null) "value=null" else ("value=" + value.toString)) + ")"
      
    )
  }
  
  
  
  override def resolve: FlowTagValueRemoved = this

  def toDocument: Document = {

    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putString("key", key)
    wrapper.putString("value", value)
    ret
  }
}

object FlowTagValueRemoved extends JsonReader[FlowTagValueRemoved] with DocumentReader[FlowTagValueRemoved] {
  implicit val jsonWrites: Writes[FlowTagValueRemoved] = new Writes[FlowTagValueRemoved] {
    def writes(me: FlowTagValueRemoved): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)(IdWrites),
        "key" -> Json.toJson(me.key),
        "value" -> Json.toJson(me.value)
    )
  }

  def fromJson(json: JsObject): JsResult[FlowTagValueRemoved] =
    json.validate[FlowTagValueRemoved](jsonReads)

  /**
   * The three readers are combined with the functional `and` syntax and passed to apply. If a
   * field is missing or has the wrong type, validation yields a JsError for that path rather than
   * an exception. For example, an object that has flowId and key but no value fails at /value.
   */
  implicit val jsonReads: Reads[FlowTagValueRemoved] = (
      (JsPath \ "flowId").read[Id](IdReads) and
      (JsPath \ "key").read[String] and
      (JsPath \ "value").read[String]
    )(FlowTagValueRemoved.apply _)

  def fromDocument(document: Document): FlowTagValueRemoved = {

    new FlowTagValueRemoved(
          new DocumentWrapper(document)
        )
  }
}
