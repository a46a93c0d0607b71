/*
 * Task-resumed event that holds only a task Id and round-trips to Play JSON and to BSON Documents
 * under the key "taskId". JSON goes through the companion's implicit Writes and Reads; BSON goes
 * through DocumentWrapper.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile._

import org.bson._

import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Event that happens when a previously suspended task is resumed
 */
case class TaskResumed(
  taskId: Id
) extends ValeyStreamEvent with TaskEventTag {
  override def resolve: TaskResumed = this
  
  /**
   * Builds the event from a stored document by reading "taskId"; fromDocument wraps the Document
   * and calls this.
   */
  def this (wrapper: DocumentWrapper) = this (
    taskId = wrapper.getId("taskId")
  )
  
  /**
   * The companion's Writes always builds a Json.obj, so this cast to JsObject holds.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]
  
  override def toString() = "TaskResumed(" + 
    ( if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString() ) ) + 
    ")"  
  
  def toDocument = {
    val ret = new Document()
    val wrapper = new DocumentWrapper (ret)
  
    wrapper.putId("taskId", taskId)
  
    ret
  }
}

object TaskResumed extends JsonReader[TaskResumed] with DocumentReader[TaskResumed] {
  implicit val jsonWrites = new Writes[TaskResumed] {
    def writes (me: TaskResumed) = Json.obj (
      "taskId" -> Json.toJson(me.taskId)
    )
  }
  
  def fromJson (json: JsObject) = json.validate[TaskResumed]
  
  implicit val jsonReads = (JsPath \ "taskId").read[Id].map(TaskResumed.apply _)
  
  def fromDocument (document: Document): TaskResumed = new TaskResumed(new DocumentWrapper (document))
}
