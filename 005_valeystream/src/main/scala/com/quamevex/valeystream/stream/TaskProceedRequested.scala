package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{Id, JsonReader, DocumentReader}
import org.bson.Document
import play.api.libs.json.{JsObject, JsPath, Json, Reads, Writes}

case class TaskProceedRequested(
  flowId: Id,
  taskId: Id
) extends ValeyStreamEvent with TaskEventTag {
  def this(wrapper: DocumentWrapper) { this(
    wrapper.getId("flowId"),
    wrapper.getId("taskId")
  )}

  def toJson: JsObject = {
    // Json.toJson uses the companion's implicit jsonWrites, which always builds an object, so the
    // cast holds.
    Json.toJson(this).asInstanceOf[JsObject]
  }

  /**
   * Null ids are printed as "null" instead of calling toString on them, which would throw.
   */
  override def toString: String = {
    "TaskProceedRequested(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  override def resolve: TaskProceedRequested = this

  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", this.flowId)
    wrapper.putId("taskId", this.taskId)

    ret
  }
}

object TaskProceedRequested extends JsonReader[TaskProceedRequested] with DocumentReader[TaskProceedRequested] {
  import com.iteration3.smile.{IdWrites, IdReads}
  import play.api.libs.functional.syntax._

  implicit val jsonWrites: Writes[TaskProceedRequested] = new Writes[TaskProceedRequested] {
    def writes(me: TaskProceedRequested): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId)
    )
  }

  /**
   * Returns a JsResult, so a missing or unreadable id yields a JsError rather than an exception.
   */
  def fromJson(json: JsObject) = json.validate[TaskProceedRequested]

  implicit val jsonReads: Reads[TaskProceedRequested] = (
    (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskId").read[Id]
    )(TaskProceedRequested.apply _)

  def fromDocument(document: Document) = new TaskProceedRequested(new DocumentWrapper(document))
}
