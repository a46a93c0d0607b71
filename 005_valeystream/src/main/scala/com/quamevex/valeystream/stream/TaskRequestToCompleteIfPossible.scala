/*
 * Defines a single-field event asking for a task to be completed if possible. It carries only the
 * task id. It converts to and from Play JSON through the companion's implicits, and to and from
 * BSON documents under the key "taskId".
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._

import com.iteration3.smile._
import com.iteration3.smile.mongo._

case class TaskRequestToCompleteIfPossible (
  val taskId: Id
  ) extends ValeyStreamEvent
  with TaskEventTag 
  with Serializable {
    def this(wrapper: DocumentWrapper) = { this (
    wrapper.getId("taskId")
  )}
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString(): java.lang.String =  { 
    "TaskRequestToCompleteIfPossible(" + 
    (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + ")"
  }

  /**
   * Returns the same instance unchanged.
   */
  override def resolve: TaskRequestToCompleteIfPossible = { 
    return this
  }
  def toDocument: org.bson.Document =  {
    val ret = new org.bson.Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("taskId", taskId)
    ret
  }
}

object TaskRequestToCompleteIfPossible  extends JsonReader[TaskRequestToCompleteIfPossible] with DocumentReader[TaskRequestToCompleteIfPossible] {

  implicit val jsonWrites = new Writes[TaskRequestToCompleteIfPossible ] {
    def writes(me: TaskRequestToCompleteIfPossible): JsObject = Json.obj(
      "taskId" -> Json.toJson(me.taskId)
    )
  }

  def fromJson(json: JsObject): JsResult[TaskRequestToCompleteIfPossible] = json.validate[TaskRequestToCompleteIfPossible](jsonReads)

  /**
   * With one field there is no "and" combination, so map turns Reads[Id] into Reads of the event;
   * a missing "taskId" yields JsError.
   */
  implicit val jsonReads: Reads[TaskRequestToCompleteIfPossible] = (
    (JsPath \ "taskId").read[Id]
  ).map(TaskRequestToCompleteIfPossible.apply _)
  /**
   * Wraps the given document and delegates to the secondary constructor.
   */
  def fromDocument(document: org.bson.Document): TaskRequestToCompleteIfPossible = new TaskRequestToCompleteIfPossible(new DocumentWrapper(document))
}
