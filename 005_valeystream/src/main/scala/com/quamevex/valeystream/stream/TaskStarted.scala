/*
 * Carries the id of a started task, its flow id and its name, and converts them to and from Play
 * JSON and BSON documents. JSON goes through the companion's implicit jsonWrites and jsonReads.
 * Documents go through DocumentWrapper, using the same three keys.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
  * Indicates that a task execution has started.
  */
case class TaskStarted(taskId:Id, flowId:Id, taskName:String) extends ValeyStreamEvent with FlowEventTag with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {

  def this(wrapper:DocumentWrapper) {
    this (
      wrapper.getId("taskId"),
      wrapper.getId("flowId"),
      wrapper.getString("taskName")
    )
  }

  /**
   * Uses the companion's jsonWrites, whose writes always returns a JsObject, so the cast holds.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]

  override def toString() = {
    // Null-safe: a null field prints as "taskId=null" and does not throw.
    s"TaskStarted(${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString},${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (taskName == null) "taskName=null" else "taskName=" + taskName.toString})"
  }

  override def resolve: TaskStarted = this

  def toDocument:Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("taskId", taskId)
    wrapper.putId("flowId", flowId)
    wrapper.putString("taskName", taskName)

    ret
  }
}

object TaskStarted extends JsonReader[TaskStarted] with DocumentReader[TaskStarted] {
  implicit val jsonWrites = new Writes[TaskStarted] {
    override def writes(me: TaskStarted): JsObject = Json.obj(
      "taskId" -> Json.toJson(me.taskId),
      "flowId" -> Json.toJson(me.flowId),
      "taskName" -> Json.toJson(me.taskName)
    )
  }

  def fromJson(json: JsObject): JsResult[TaskStarted] = {
    // Gives a JsError when a key is missing or has the wrong type, as checked by jsonReads.
    json.validate[TaskStarted]
  }

  implicit val jsonReads: Reads[TaskStarted] = (
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskName").read[String]
  ) (TaskStarted.apply _)

  def fromDocument(document: Document): TaskStarted = new TaskStarted(new DocumentWrapper(document))
}
