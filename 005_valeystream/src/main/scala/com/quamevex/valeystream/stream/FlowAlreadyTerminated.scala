package com.quamevex.valeystream.stream

import com.iteration3.smile.{Id, DocumentReader, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._

case class FlowAlreadyTerminated(flowId : Id) extends ValeyStreamEvent with FlowEventTag {
    def this(wrapper : DocumentWrapper) = this(
        wrapper.getId("flowId")
        )

  /**
   * Serialises through the companion's jsonWrites, which builds a JsObject, so the cast holds.
   */
  def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString() : String = {
      val ab = new java.lang.StringBuilder("FlowAlreadyTerminated(")
      if (flowId == null)
          ab.append("flowId=null")
      else
          ab.append("flowId=").append(flowId.toString)
      ab.append(')')
      ab.toString
  }

  override def resolve : FlowAlreadyTerminated = this

  def toDocument : Document = {
      val ret = new Document()
      val wrapper = new DocumentWrapper(ret)
      wrapper.putId("flowId", flowId)
      ret
  }
}


object FlowAlreadyTerminated extends JsonReader[FlowAlreadyTerminated] with DocumentReader[FlowAlreadyTerminated] {
    import com.iteration3.smile.IdReads
    import com.iteration3.smile.IdWrites

    implicit val jsonWrites = new Writes[FlowAlreadyTerminated]{
      def writes(me : FlowAlreadyTerminated) : JsObject = Json.obj(
          "flowId" -> Json.toJson(me.flowId)
          )
    }

    def fromJson(json : JsObject) : JsResult[FlowAlreadyTerminated] = {
      json.validate[FlowAlreadyTerminated]
    }

    implicit val jsonReads: Reads[FlowAlreadyTerminated] = (JsPath \ "flowId").read[Id].map{ id => new FlowAlreadyTerminated(id) }

    def fromDocument(document : Document) : FlowAlreadyTerminated = new FlowAlreadyTerminated(new DocumentWrapper(document))
}
