/*
 * Defines an event that records a task's exit check failing, carrying the flow id, task id, a
 * summary and details. It converts both ways with Play JSON and with BSON documents. The companion
 * object's implicit jsonWrites and jsonReads drive toJson and fromJson. DocumentWrapper reads and
 * writes the document fields by the same key names.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile._
import com.iteration3.smile.mongo._

case class TaskExitCheckException (
  val flowId: Id,
  val taskId: Id,
  val summary: String,
  val details: String
  ) extends ValeyStreamEvent
  with TaskEventTag
  with TaskListenerEventTag
  with TaskStateChangedEventTag 
  with Serializable {
    def this(wrapper: DocumentWrapper) = { this (
    wrapper.getId("flowId"),
    wrapper.getId("taskId"),
    wrapper.getString("summary"),
    wrapper.getString("details")
  )}
  /**
   * Resolves the companion's implicit jsonWrites; the cast holds because writes always builds a
   * JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  /**
   * Checks each field for null before calling toString, printing e.g. "summary=null" instead of
   * throwing.
   */
  override def toString(): java.lang.String =  { 
    "TaskExitCheckException(" + 
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString()) + "," + 
    (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + "," + 
    (if (summary == null) "summary=null" else "summary=" + summary.toString()) + "," + 
    (if (details == null) "details=null" else "details=" + details.toString()) + ")"
  }

  override def resolve: TaskExitCheckException = { 
    return this
  }
  /**
   * Fills a new empty Document through the wrapper, which writes into ret, then returns ret
   * itself.
   */
  def toDocument: org.bson.Document =  {
    val ret = new org.bson.Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    ret
  }
}

object TaskExitCheckException  extends JsonReader[TaskExitCheckException] with DocumentReader[TaskExitCheckException] {

  implicit val jsonWrites = new Writes[TaskExitCheckException ] {
    def writes(me: TaskExitCheckException): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "summary" -> Json.toJson(me.summary),
      "details" -> Json.toJson(me.details)
    )
  }

  def fromJson(json: JsObject): JsResult[TaskExitCheckException] = json.validate[TaskExitCheckException](jsonReads)

  /**
   * All four keys are required; a missing or mistyped key makes fromJson return a JsError rather
   * than throw.
   */
  implicit val jsonReads: Reads[TaskExitCheckException] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String]
  )(TaskExitCheckException.apply _)
  def fromDocument(document: org.bson.Document): TaskExitCheckException = new TaskExitCheckException(new DocumentWrapper(document))
}
