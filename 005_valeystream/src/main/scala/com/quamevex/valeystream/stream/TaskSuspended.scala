/*
 * Task-suspended event with a task Id and an optional reason, converted to and from Play JSON and
 * BSON Documents under the keys "taskId" and "reason". JSON uses the companion's implicit Writes
 * and Reads; BSON uses DocumentWrapper.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile._

import org.bson._

import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Event that happens when a task is suspended
 */
case class TaskSuspended (
  taskId: Id,
  reason: Option[String] = None
) extends ValeyStreamEvent with TaskEventTag {
  override def resolve: TaskSuspended = this
  
  def this (wrapper: DocumentWrapper) = this (
    taskId = wrapper.getId("taskId"),
    reason = wrapper.getStringOption("reason")
  )
  
  def toJson = Json.toJson(this).asInstanceOf[JsObject]
  
  override def toString() = "TaskSuspended(" + 
    ( if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString() ) ) +   ","   +  ( if (reason == null) "reason=null" else ("reason=" + reason.toString() ) ) + 
    ")"  
  
  def toDocument = {
    val ret = new Document()
    val wrapper = new DocumentWrapper (ret)
  
    wrapper.putId("taskId", taskId)
    wrapper.putStringOption("reason", reason)
  
    ret
  }
}

object TaskSuspended extends JsonReader[TaskSuspended] with DocumentReader[TaskSuspended] {
  implicit val jsonWrites = new Writes[TaskSuspended] {
    // Json.toJson writes a None reason as JSON null, and readNullable in jsonReads reads that null
    // back as None.
    def writes (me: TaskSuspended) = Json.obj (
      "taskId" -> Json.toJson(me.taskId),
      "reason" -> Json.toJson(me.reason)
    )
  }
  
  def fromJson (json: JsObject) = json.validate[TaskSuspended]
  
  /**
   * The and-combined readers feed the case-class apply in order, so their order must match the
   * constructor's parameters.
   */
  implicit val jsonReads = (
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "reason").readNullable[String]
  )(TaskSuspended.apply _)
  
  def fromDocument (document: Document): TaskSuspended = new TaskSuspended(new DocumentWrapper (document))
}
