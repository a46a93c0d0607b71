/*
 * Represents a request to change a task's priority as a stream event, convertible to and from JSON
 * and BSON documents. Both formats use the keys taskId, priority and whoDidIt, so writers and
 * readers must change together. The companion's Reads and Writes are picked up implicitly by
 * toJson and fromJson, and fromDocument delegates to the DocumentWrapper constructor.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class TaskPriorityChangeRequested(taskId:Id, priority:Int, whoDidIt:Option[String] = None) extends ValeyStreamEvent with TaskEventTag {
  def toJson:JsObject = {
    // The cast holds because jsonWrites builds its value with Json.obj.
    Json.toJson(this).asInstanceOf[JsObject]
  }

  override def toString():String = s"TaskPriorityChangeRequested(taskId=$taskId,priority=$priority,whoDidIt=$whoDidIt)"

  override def resolve:TaskPriorityChangeRequested = this

  def toDocument:Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("taskId", taskId)
    wrapper.putInt("priority", priority)
    wrapper.putStringOption("whoDidIt", whoDidIt)
    ret
  }

  def this(wrapper:DocumentWrapper) {
    this(
      wrapper.getId("taskId"),
      wrapper.getInt("priority"),
      wrapper.getStringOption("whoDidIt")
      )
  }
}

object TaskPriorityChangeRequested extends JsonReader[TaskPriorityChangeRequested]  with DocumentReader[TaskPriorityChangeRequested] {
  implicit val jsonWrites = new Writes[TaskPriorityChangeRequested] {
    def writes(me: TaskPriorityChangeRequested) = Json.obj(
      "taskId" -> Json.toJson(me.taskId),
      "priority" -> Json.toJson(me.priority),
      "whoDidIt" -> Json.toJson(me.whoDidIt)
    )
  }

  def fromJson(json:JsObject):JsResult[TaskPriorityChangeRequested] = json.validate[TaskPriorityChangeRequested]

  /**
   * readNullable maps a missing or null whoDidIt to None, while a missing taskId or priority
   * yields a JsError.
   */
  implicit val jsonReads: Reads[TaskPriorityChangeRequested] = (
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "priority").read[Int] and
      (JsPath \ "whoDidIt").readNullable[String]
    )(TaskPriorityChangeRequested.apply _)

  def fromDocument(document:Document):TaskPriorityChangeRequested = {
    val wrapper = new DocumentWrapper(document)

    new TaskPriorityChangeRequested(wrapper)
  }
}
