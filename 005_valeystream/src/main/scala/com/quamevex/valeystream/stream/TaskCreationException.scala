/*
 * Holds a flow event recording that creating a named task failed, with its exception type, summary
 * and details, and converts it to and from Play JSON and a BSON Document. The companion object
 * holds the JSON Writes and Reads and the Document entry point. The case class holds the Document
 * constructor and writer. Both formats use the same six keys, and only parentTaskId may be absent.
 */
package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json.Json
import com.iteration3.smile._
import play.api.libs.json.JsObject
import play.api.libs.json.Writes
import play.api.libs.json.JsPath
import play.api.libs.json.JsResult
import play.api.libs.json.Reads
import play.api.libs.functional.syntax._
import com.iteration3.smile.JsonReader
import com.iteration3.smile.DocumentReader
import com.iteration3.smile.mongo.DocumentWrapper

object TaskCreationException extends JsonReader[TaskCreationException] with DocumentReader[TaskCreationException] {
  /**
   * Always builds a JsObject with all six keys, which is what lets toJson cast its result to
   * JsObject.
   */
  implicit val jsonWrites = new Writes[TaskCreationException] {
    def writes(me: TaskCreationException) = {
      Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskName" -> Json.toJson(me.taskName),
        "parentTaskId" -> Json.toJson(me.parentTaskId),
        "exceptionType" -> Json.toJson(me.exceptionType),
        "summary" -> Json.toJson(me.summary),
        "details" -> Json.toJson(me.details))
    }
  }

  def fromJson(json: JsObject): JsResult[TaskCreationException] = {
    json.validate[TaskCreationException]
  }

  /**
   * Fields are passed by position to apply, so their order must match the case class parameters.
   * readNullable turns a missing or null parentTaskId into None, while any other missing key makes
   * validation fail.
   */
  implicit val jsonReads: Reads[TaskCreationException] = {
    (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskName").read[String] and
      (JsPath \ "parentTaskId").readNullable[Id] and
      (JsPath \ "exceptionType").read[String] and
      (JsPath \ "summary").read[String] and
      (JsPath \ "details").read[String])(TaskCreationException.apply _)
  }

  def fromDocument(document: Document): TaskCreationException = {
    new TaskCreationException(new DocumentWrapper(document))
  }
}

case class TaskCreationException(
  val flowId: Id,
  val taskName: String,
  val parentTaskId: Option[Id] = None,
  val exceptionType: String,
  val summary: String,
  val details: String) extends ValeyStreamEvent with FlowEventTag with FlowListenerEventTag with FlowStateChangedEventTag {

  /**
   * Arguments follow the primary constructor's order, and getIdOption supplies the optional parent
   * id.
   */
  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getId("flowId"),
      wrapper.getString("taskName"),
      wrapper.getIdOption("parentTaskId"),
      wrapper.getString("exceptionType"),
      wrapper.getString("summary"),
      wrapper.getString("details"))
  }

  def toJson: JsObject = {
    Json.toJson(this).asInstanceOf[JsObject]
  }

  /**
   * Each field is checked for null before printing, so a record built with null strings still
   * prints instead of throwing.
   */
  override def toString(): String = {
    "TaskCreationException(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
      (if (exceptionType == null) "exceptionType=null" else "exceptionType=" + exceptionType.toString) + "," +
      (if (summary == null) "summary=null" else "summary=" + summary.toString) + "," +
      (if (details == null) "details=null" else "details=" + details.toString) + ")"
  }

  override def resolve: TaskCreationException = this

  /**
   * Writes the same keys the wrapper constructor reads, so fromDocument can rebuild this record.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putString("taskName", taskName)
    wrapper.putIdOption("parentTaskId", parentTaskId)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    return ret
  }
}
