/*
 * Carries the ids of a finished child task and its parent, converting them to and from Play JSON
 * and BSON documents under the same two keys, taskId and parentTaskId, so each format reads back
 * what it writes.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

object ChildTaskCompleted extends JsonReader[ChildTaskCompleted] with DocumentReader[ChildTaskCompleted] {
  implicit val jsonWrites = new Writes[ChildTaskCompleted] {
    def writes(me: ChildTaskCompleted): JsObject = Json.obj(
      "taskId" -> Json.toJson(me.taskId),
      "parentTaskId" -> Json.toJson(me.parentTaskId)
    )
  }
  /**
   * Validation goes through the implicit jsonReads below, yielding a JsError if either key is
   * missing or not a readable Id.
   */
  def fromJson(json: JsObject): JsResult[ChildTaskCompleted] = json.validate[ChildTaskCompleted]
  implicit val jsonReads: Reads[ChildTaskCompleted] = (
    (JsPath \ "taskId").read[Id] and
      (JsPath \ "parentTaskId").read[Id]
    )(ChildTaskCompleted.apply _)

  def fromDocument(document: Document) = new ChildTaskCompleted(
    new DocumentWrapper(document)
  )
}

/**
 * Describes that a child task has completed.
 */
case class ChildTaskCompleted(taskId: Id, parentTaskId: Id) extends
  ValeyStreamEvent with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {

  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getId("taskId"),
      wrapper.getId("parentTaskId")
    )
  }

  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]

  override def toString() = s"ChildTaskCompleted(${
    if (taskId == null) "taskId=null" else "taskId=" + taskId.toString
  },${
    if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString
  })"

  override def resolve = this

  /**
   * Keys match those read by the DocumentWrapper constructor, so fromDocument rebuilds an equal
   * event.
   */
  def toDocument = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("taskId", taskId)
    wrapper.putId("parentTaskId", parentTaskId)
    ret
  }
}
