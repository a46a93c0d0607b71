package com.quamevex.valeystream.stream

import com.iteration3.smile
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, IdReads, IdWrites, JsonReader}
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class FlowListenerExceptionOccurred
(
  flowId: smile.Id,
  val flowName: String,
  val on: String,
  val eventName: String,
  val exceptionType: String,
  val summary: String,
  val details: String
) extends ValeyStreamEvent with FlowEventTag {
  /**
   * The cast holds because jsonWrites always builds a Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowListenerExceptionOccurred.jsonWrites).asInstanceOf[JsObject]

  /**
   * Null fields print as, for example, "details=null" instead of throwing on toString.
   */
  override def toString: String = "FlowListenerExceptionOccurred(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
    (if (on == null) "on=null" else "on=" + on.toString) + "," +
    (if (eventName == null) "eventName=null" else "eventName=" + eventName.toString) + "," +
    (if (exceptionType == null) "exceptionType=null" else "exceptionType=" + exceptionType.toString) + "," +
    (if (summary == null) "summary=null" else "summary=" + summary.toString) + "," +
    (if (details == null) "details=null" else "details=" + details.toString) + ")"

  /**
   * Returns this same instance with no further lookup.
   */
  override def resolve: FlowListenerExceptionOccurred = this

  /**
   * These keys must equal those read by the DocumentWrapper constructor below.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putString("flowName", flowName)
    wrapper.putString("on", on)
    wrapper.putString("eventName", eventName)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    ret
  }

  /**
   * Arguments follow constructor parameter order, so each key lands in its matching field.
   */
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getString("flowName"),
    wrapper.getString("on"),
    wrapper.getString("eventName"),
    wrapper.getString("exceptionType"),
    wrapper.getString("summary"),
    wrapper.getString("details")
  )
}

object FlowListenerExceptionOccurred extends JsonReader[FlowListenerExceptionOccurred] with DocumentReader[FlowListenerExceptionOccurred] with Serializable {
  implicit val jsonWrites = new Writes[FlowListenerExceptionOccurred] {
    def writes(me: FlowListenerExceptionOccurred): JsObject = {
      Json.obj(
        "flowId" -> Json.toJson(me.flowId)(IdWrites),
        "flowName" -> me.flowName,
        "on" -> me.on,
        "eventName" -> me.eventName,
        "exceptionType" -> me.exceptionType,
        "summary" -> me.summary,
        "details" -> me.details
      )
    }
  }

  /**
   * A missing or non-string field gives a JsError instead of throwing.
   */
  def fromJson(json: JsObject): JsResult[FlowListenerExceptionOccurred] = json.validate[FlowListenerExceptionOccurred](jsonReads)

  /**
   * The seven reads must stay in apply's parameter order, because values are passed by position.
   */
  implicit val jsonReads: Reads[FlowListenerExceptionOccurred] = (
    (JsPath \ "flowId")        .read[smile.Id](IdReads) and
      (JsPath \ "flowName")        .read[String] and
      (JsPath \ "on")        .read[String] and
      (JsPath \ "eventName")        .read[String] and
      (JsPath \ "exceptionType")        .read[String] and
      (JsPath \ "summary")        .read[String] and
      (JsPath \ "details")        .read[String]
    )(FlowListenerExceptionOccurred.apply _)

  /**
   * Wraps the raw Document so the auxiliary constructor can read its fields.
   */
  def fromDocument(document: Document): FlowListenerExceptionOccurred = new FlowListenerExceptionOccurred(new DocumentWrapper(document))
}
