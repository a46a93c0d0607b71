package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._

case class FlowTimeoutExceptionOccurred(flowId: Id, flowName: String, state: String, exceptionType: String, summary: String, details: String) extends ValeyStreamEvent with FlowEventTag {

  def this(wrapper: DocumentWrapper) {
    this(
      wrapper.getId("flowId"),
      wrapper.getString("flowName"),
      wrapper.getString("state"),
      wrapper.getString("exceptionType"),
      wrapper.getString("summary"),
      wrapper.getString("details"))
  }

  /**
   * Uses the implicit jsonWrites from the companion; the cast holds because writes always builds
   * its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Prints each field as name=value or name=null, checking for null first so a missing field
   * doesn't make toString throw.
   */
  override def toString(): String = "FlowTimeoutExceptionOccurred(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," + (if (state == null) "state=null" else "state=" + state.toString) + "," + (if (exceptionType == null) "exceptionType=null" else "exceptionType=" + exceptionType.toString) + "," + (if (summary == null) "summary=null" else "summary=" + summary.toString) + "," + (if (details == null) "details=null" else "details=" + details.toString) + ")"
	
  override def resolve: FlowTimeoutExceptionOccurred = this
  
    def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putString("flowName", flowName)
    wrapper.putString("state", state)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    ret
  }

}

object FlowTimeoutExceptionOccurred extends JsonReader[FlowTimeoutExceptionOccurred] with DocumentReader[FlowTimeoutExceptionOccurred] {

  implicit val jsonWrites: Writes[FlowTimeoutExceptionOccurred] = new Writes[FlowTimeoutExceptionOccurred] {
    def writes(me: FlowTimeoutExceptionOccurred): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "flowName" -> Json.toJson(me.flowName),
      "state" -> Json.toJson(me.state),
      "exceptionType" -> Json.toJson(me.exceptionType),
      "summary" -> Json.toJson(me.summary),
      "details" -> Json.toJson(me.details))
  }

  def fromJson(json: JsObject): JsResult[FlowTimeoutExceptionOccurred] = {
    // Uses the implicit jsonReads below, so a missing or mistyped key comes back as a JsError
    // rather than a thrown exception.
    json.validate[FlowTimeoutExceptionOccurred]
  }

  /**
   * All six paths are required reads, so an object lacking any one key, such as "details", fails
   * validation as a whole.
   */
  implicit val jsonReads: Reads[FlowTimeoutExceptionOccurred] = { 
  	import play.api.libs.functional.syntax._
  	        ((JsPath \ "flowId").read[Id] and
  	        (JsPath \ "flowName").read[String] and
            (JsPath \ "state").read[String] and
            (JsPath \ "exceptionType").read[String] and
            (JsPath \ "summary").read[String] and
            (JsPath \ "details").read[String])((flowId, flowName, state, exceptionType, summary, details) => new FlowTimeoutExceptionOccurred(flowId, flowName, state, exceptionType, summary, details))
  }

  /**
   * Wraps the given document and leaves reading the fields to the auxiliary constructor.
   */
  def fromDocument(document: Document): FlowTimeoutExceptionOccurred = new FlowTimeoutExceptionOccurred(new DocumentWrapper(document))
}
