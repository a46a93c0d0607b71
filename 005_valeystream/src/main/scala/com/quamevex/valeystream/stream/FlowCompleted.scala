package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, JsonReader}
import com.iteration3.smile.{Id, IdReads, IdWrites}
import org.bson.Document
import play.api.libs.json._

case class FlowCompleted (
   flowId: Id
) extends ValeyStreamEvent
  with FlowEventTag
  with FlowListenerEventTag
  with FlowStateChangedEventTag {

  
    import FlowCompleted.jsonWrites

    def this(wrapper: DocumentWrapper) =
      this(
        wrapper.getId("flowId")
      )

  /**
   * The cast holds because jsonWrites, imported above as the implicit Writes, builds every result
   * with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString(): String = {
    (
      
      "FlowCompleted(" +
      (if (flowId == null) "flowId=null" else ("flowId=" + flowId.toString)) + ")"
      
    )
  }
  
  
  
  override def resolve: FlowCompleted = this

  def toDocument: Document = {

    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    ret
  }
}

object FlowCompleted extends JsonReader[FlowCompleted] with DocumentReader[FlowCompleted] {
  implicit val jsonWrites: Writes[FlowCompleted] = new Writes[FlowCompleted] {
    def writes(me: FlowCompleted): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)(IdWrites)
    )
  }

  def fromJson(json: JsObject): JsResult[FlowCompleted] =
    json.validate[FlowCompleted](jsonReads)

  implicit val jsonReads: Reads[FlowCompleted] = {
      (JsPath \ "flowId").read[Id](IdReads).map(FlowCompleted.apply)
  }

  def fromDocument(document: Document): FlowCompleted = {

    new FlowCompleted(
          new DocumentWrapper(document)
        )
  }
}
