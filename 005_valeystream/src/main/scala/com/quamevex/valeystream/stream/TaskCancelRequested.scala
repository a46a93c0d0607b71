/*
 * Defines an event asking for a task to be cancelled, and converts it to and from Play JSON and
 * BSON documents. The companion's implicit Writes and Reads serve toJson and fromJson.
 * fromDocument goes through the auxiliary constructor that reads a DocumentWrapper. Both formats
 * use the same four keys.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import org.bson.Document
import play.api.libs.json.JsResult
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import com.iteration3.smile.mongo.DocumentWrapper
import play.api.libs.json.Writes
import play.api.libs.json.JsPath
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads

object TaskCancelRequested extends JsonReader[TaskCancelRequested] with DocumentReader[TaskCancelRequested] {
  implicit val jsonWrites = new Writes[TaskCancelRequested] {
    def writes(me: TaskCancelRequested) =
      Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "reason" -> Json.toJson(me.reason),
        "whoDidIt" -> Json.toJson(me.whoDidIt),
        "sourceId" -> Json.toJson(me.sourceId))
  }

  /**
   * Validation goes through the implicit jsonReads below, so bad input comes back as a JsError
   * instead of throwing.
   */
  def fromJson(json: JsObject): JsResult[TaskCancelRequested] =
    json.validate[TaskCancelRequested]

  /**
   * A missing or null reason or whoDidIt becomes None. A missing taskId or sourceId makes
   * validation fail.
   */
  implicit val jsonReads: Reads[TaskCancelRequested] = (
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "reason").readNullable[String] and
    (JsPath \ "whoDidIt").readNullable[String] and
    (JsPath \ "sourceId").read[Id])(TaskCancelRequested.apply _)

  def fromDocument(document: Document): TaskCancelRequested = new TaskCancelRequested(new DocumentWrapper(document))
}

case class TaskCancelRequested(val taskId: Id, val reason: Option[String] = None, val whoDidIt: Option[String] = None, val sourceId: Id)
  extends ValeyStreamEvent
  with TaskEventTag {

  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getId("taskId"),
      wrapper.getStringOption("reason"),
      wrapper.getStringOption("whoDidIt"),
      wrapper.getId("sourceId"))
  }

  /**
   * The cast holds because jsonWrites always builds its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Option fields print as Some(...) or None. The null checks only catch nulls passed straight to
   * the constructor.
   */
  override def toString() = "TaskCancelRequested(" + (if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString())) + "," + (if (reason == null) "reason=null" else ("reason=" + reason.toString())) + "," + (if (whoDidIt == null) "whoDidIt=null" else ("whoDidIt=" + whoDidIt.toString())) + "," + (if (sourceId == null) "sourceId=null" else ("sourceId=" + sourceId.toString())) + ")"

  override def resolve: com.quamevex.valeystream.stream.TaskCancelRequested = this

  /**
   * Writes the same keys that the auxiliary constructor reads back in fromDocument.
   */
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("taskId", taskId)
    wrapper.putStringOption("reason", reason)
    wrapper.putStringOption("whoDidIt", whoDidIt)
    wrapper.putId("sourceId", sourceId)
    ret
  }

}
