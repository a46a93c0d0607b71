package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile._
import com.iteration3.smile.mongo._

import org.bson.Document

object TaskMapException
  extends JsonReader[TaskMapException]
  with DocumentReader[TaskMapException]
{
  implicit val jsonWrites = new Writes[TaskMapException] {
    def writes(me: TaskMapException) = Json.obj(
      "flowId"  -> Json.toJson(me.flowId),
      "taskId"  -> Json.toJson(me.taskId),
      "summary" -> Json.toJson(me.summary),
      "details" -> Json.toJson(me.details)
    )
  }

  /**
   * Passes jsonReads explicitly, so a missing or mistyped field yields a JsError instead of
   * throwing.
   */
  def fromJson(json: JsObject): JsResult[TaskMapException] =
    json.validate[TaskMapException](jsonReads)

  /**
   * The four reads are combined in order and passed to apply by position, so their order must
   * match the case class parameters.
   */
  implicit val jsonReads: Reads[TaskMapException] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String]
  ) (TaskMapException.apply _)

  def fromDocument(document: Document) = new TaskMapException(
    new DocumentWrapper(document)
  )
}

/**
 * Tells that a task has produced an exception
 */
case class TaskMapException(flowId: Id, taskId: Id, summary: String, details: String)
  extends ValeyStreamEvent
  with TaskEventTag
  with TaskListenerEventTag
  with TaskStateChangedEventTag
{
  def this(wrapper: DocumentWrapper) = this(
    wrapper getId     "flowId",
    wrapper getId     "taskId",
    wrapper getString "summary",
    wrapper getString "details"
  )

  def toJson = Json.toJson(this)(TaskMapException.jsonWrites).asInstanceOf[JsObject]

  /**
   * Null fields print as "name=null", which avoids calling toString on null.
   */
  override def toString(): String =
    "TaskMapException(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
    (if (summary == null) "summary=null" else "summary=" + summary.toString) + "," +
    (if (details == null) "details=null" else "details=" + details.toString) + ")"

  override def resolve = this

  /**
   * The wrapper only writes into ret, which is returned after all four keys are set.
   */
  def toDocument: Document = {
    val ret = new Document
    var wrapper = new DocumentWrapper(ret)
    wrapper putId       ("flowId",  flowId)
    wrapper putId       ("taskId",  taskId)
    wrapper putString   ("summary", summary)
    wrapper putString   ("details", details)
    return ret
  }
}
