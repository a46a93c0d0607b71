package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsObject, JsResult, Json, Reads, Writes, __}

/**
 * User of parent task forces a state change on the child task regardless of child's real state.
 */
case class ChildTaskForceCompleted(
                                    taskId: Id,
                                    parentTaskId: Id,
                                    comment: Option[String] = None
                                  ) extends ValeyStreamEvent
  with TaskEventTag
  with TaskListenerEventTag
  with TaskStateChangedEventTag
{
  /**
   * Json.toJson picks up jsonWrites from the companion; the cast holds because that writer always
   * builds a JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString: String = s"ChildTaskForceCompleted(taskId=$taskId,parentTaskId=$parentTaskId,comment=$comment)"

  override def resolve: ChildTaskForceCompleted = this

  /**
   * Writes the same three keys the auxiliary constructor reads back, so renaming a key here means
   * renaming it there too.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("taskId", taskId)
    wrapper.putId("parentTaskId", parentTaskId)

    wrapper.putStringOption("comment", comment)

    ret
  }

  def this(wrapper: DocumentWrapper) = this (
    taskId = wrapper.getId("taskId"),
    parentTaskId = wrapper.getId("parentTaskId"),
    comment = wrapper.getStringOption("comment")
  )
}

object ChildTaskForceCompleted extends JsonReader[ChildTaskForceCompleted] with DocumentReader[ChildTaskForceCompleted] {
  implicit val jsonWrites = new Writes[ChildTaskForceCompleted] {
    def writes(me: ChildTaskForceCompleted): JsObject = Json.obj(
      "taskId" -> me.taskId,
      "parentTaskId" -> me.parentTaskId,
      "comment" -> me.comment
    )
  }

  def fromJson(json: JsObject): JsResult[ChildTaskForceCompleted] = json.validate[ChildTaskForceCompleted]

  /**
   * readNullable turns a missing or null comment into None, while a missing taskId or parentTaskId
   * makes validation fail.
   */
  implicit val jsonReads: Reads[ChildTaskForceCompleted] = (
    (__ \ "taskId").read[Id] and
      (__ \ "parentTaskId").read[Id] and
      (__ \ "comment").readNullable[String]
    )(ChildTaskForceCompleted.apply _)

  override def fromDocument(document: Document): ChildTaskForceCompleted = new ChildTaskForceCompleted(new DocumentWrapper(document))
}
