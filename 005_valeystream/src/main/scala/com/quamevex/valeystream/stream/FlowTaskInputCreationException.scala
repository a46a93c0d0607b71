/*
 * Defines a flow event recording a failure to build a task's input, and converts it to and from
 * JSON and BSON documents. The companion object holds the JSON writer and reader and rebuilds an
 * event from a document. The case class turns itself back into JSON or a document. Both formats
 * use the same five field names, so output from one writer reads back through the matching reader.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._

object FlowTaskInputCreationException extends JsonReader[FlowTaskInputCreationException] with DocumentReader[FlowTaskInputCreationException] {

  import com.iteration3.smile.{IdReads, IdWrites}
  import play.api.libs.functional.syntax._

  implicit val jsonWrites = new Writes[FlowTaskInputCreationException] {
    def writes(me: FlowTaskInputCreationException): JsObject = Json.obj(
      "flowId" -> me.flowId,
      "taskName" -> me.taskName,
      "exceptionType" -> me.exceptionType,
      "summary" -> me.summary,
      "details" -> me.details
    )
  }

  /**
   * Returns a JsError instead of throwing when a field is missing or has the wrong type.
   */
  def fromJson(json: JsObject): JsResult[FlowTaskInputCreationException] = json.validate[FlowTaskInputCreationException]

  /**
   * The five reads are combined in the order of the constructor's parameters, so a reordering here
   * must be matched in the case class.
   */
  implicit val jsonReads: Reads[FlowTaskInputCreationException] = (
    (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskName").read[String] and
      (JsPath \ "exceptionType").read[String] and
      (JsPath \ "summary").read[String] and
      (JsPath \ "details").read[String]
    ) (FlowTaskInputCreationException.apply _)

  def fromDocument(document: Document): FlowTaskInputCreationException = new FlowTaskInputCreationException(new DocumentWrapper(document))
}

case class FlowTaskInputCreationException(flowId: Id,
                                          taskName: String,
                                          exceptionType: String,
                                          summary: String,
                                          details: String) extends ValeyStreamEvent with FlowEventTag with FlowListenerEventTag with FlowStateChangedEventTag {

  override def resolve: FlowTaskInputCreationException = this

  /**
   * Uses the companion's implicit jsonWrites, whose writes always builds a JsObject, which is why
   * the cast holds.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  // Names every field, printing "name=null" for missing values
  override def toString(): String = "FlowTaskInputCreationException(" +
    (if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}") + "," +
    (if (taskName == null) "taskName=null" else s"taskName=${taskName.toString}") + "," +
    (if (exceptionType == null) "exceptionType=null" else s"exceptionType=${exceptionType.toString}") + "," +
    (if (summary == null) "summary=null" else s"summary=${summary.toString}") + "," +
    (if (details == null) "details=null" else s"details=${details.toString}") + ")"

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getString("taskName"),
    wrapper.getString("exceptionType"),
    wrapper.getString("summary"),
    wrapper.getString("details")
  )

  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putString("taskName", taskName)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    // Returns the underlying Document, which the wrapper has filled in.
    ret
  }
}
