package com.quamevex.valeystream.stream

/**
 * Generic exception
 * 
 */

import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document

case class FlowGenericException(override val flowId: Id, val messageType: String, val exceptionType: String, val summary: String, val details: String) extends ValeyStreamEvent with FlowEventTag with FlowListenerEventTag with FlowStateChangedEventTag {

  def this(wrapper: DocumentWrapper) = this(flowId = wrapper.getId("flowId"), messageType = wrapper.getString("messageType"), exceptionType = wrapper.getString("exceptionType"), summary = wrapper.getString("summary"), details = wrapper.getString("details"))
  
  override def resolve: FlowGenericException = this
  												
  /**
   * Checks each field for null before calling toString, printing for example "messageType=null"
   * instead of throwing.
   */
  override def toString(): String = "FlowGenericException(" + (if (flowId eq null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (messageType eq null) "messageType=null" else "messageType=" + messageType.toString) + "," + (if (exceptionType eq null) "exceptionType=null" else "exceptionType=" + exceptionType.toString) + "," + (if (summary eq null) "summary=null" else "summary=" + summary.toString) + "," + (if (details eq null) "details=null" else "details=" + details.toString) + ")"

  
    def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    
    wrapper.putId("flowId", flowId)
    wrapper.putString("messageType", messageType)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    
    ret
  }
  
  /**
   * The cast holds because jsonWrites always builds a JsObject with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
}

object FlowGenericException extends JsonReader[FlowGenericException] with DocumentReader[FlowGenericException] {
  
  implicit val jsonWrites = new Writes[FlowGenericException] {
    def writes(me: FlowGenericException): JsObject = Json.obj(
      "flowId" -> me.flowId,
      "messageType" -> me.messageType,
      "exceptionType" -> me.exceptionType,
      "summary" -> me.summary,
      "details" -> me.details
    )
  }
  
  /**
   * A missing or mistyped key gives a JsError rather than an exception.
   */
  def fromJson(json: JsObject): JsResult[FlowGenericException] = json.validate[FlowGenericException]
  
  /**
   * All five keys are required, and flowId is parsed with IdReads; the combined readers map onto
   * apply by position, so their order must match the constructor's parameters.
   */
  implicit val jsonReads: Reads[FlowGenericException] = (
    (JsPath \ "flowId").read[Id](IdReads) and
    (JsPath \ "messageType").read[String] and
    (JsPath \ "exceptionType").read[String] and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String])(FlowGenericException.apply _)
  
  def fromDocument(document: Document): FlowGenericException = new FlowGenericException(new DocumentWrapper(document))
}
