/*
 * Represents a failure reported for one task in one flow as an event carrying two ids plus a
 * summary and details text. It converts to and from JSON through the companion's Writes and Reads,
 * and to and from a BSON document through DocumentWrapper. Both formats use the same four keys, so
 * each pair of writer and reader must change together to keep round trips working.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsObject, JsPath, JsResult, Json, Reads, Writes}

case class TaskExecutionException(
  flowId: Id,
  taskId: Id,
  summary: String,
  details: String)
  extends ValeyStreamEvent
  with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {
  import TaskExecutionException._
  /**
   * The companion's jsonWrites always returns a JsObject, which is why this cast cannot fail.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString: String =
    // Each field is null-checked, so a null prints as "name=null" rather than throwing on
    // toString.
    s"TaskExecutionException(${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString},${if (summary == null) "summary=null" else "summary=" + summary.toString},${if (details == null) "details=null" else "details=" + details.toString})"
  override def resolve: TaskExecutionException = this
  def toDocument: org.bson.Document = {
    val ret = new org.bson.Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    ret
  }

  def this(wrapper: DocumentWrapper) =
    this(
      wrapper.getId("flowId"),
      wrapper.getId("taskId"),
      wrapper.getString("summary"),
      wrapper.getString("details"))
}

object TaskExecutionException extends JsonReader[TaskExecutionException] with DocumentReader[TaskExecutionException] {
  implicit val jsonWrites = new Writes[TaskExecutionException] {
    def writes(me: TaskExecutionException): JsObject =
      Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "summary" -> Json.toJson(me.summary),
      "details" -> Json.toJson(me.details))
  }

  def fromJson(json: JsObject): JsResult[TaskExecutionException] =
    json.validate[TaskExecutionException]

  /**
   * The readers are combined in the constructor's parameter order. A missing or mistyped key makes
   * fromJson return a JsError instead of throwing.
   */
  implicit val jsonReads: Reads[TaskExecutionException] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String])(TaskExecutionException.apply _)

  def fromDocument(document: org.bson.Document): TaskExecutionException =
    new TaskExecutionException(new DocumentWrapper(document))
}
