package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class TaskTagRemoved(flowId: Id,
                                  taskId: Id,
                                  key: String) extends ValeyStreamEvent with TaskEventTag {
  /**
   * Uses the companion's implicit jsonWrites, which always builds a Json.obj, so the cast to
   * JsObject holds.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  // Null-safe rendering of each field
  override def toString(): String =
    "TaskTagRemoved(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (key == null) "key=null" else "key=" + key.toString) + ")"

  override def resolve: TaskTagRemoved = this

  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("key", key)

    ret
  }

  def this(wrapper: DocumentWrapper) =
    this(wrapper.getId("flowId"), wrapper.getId("taskId"), wrapper.getString("key"))
}

object TaskTagRemoved
  extends JsonReader[TaskTagRemoved]
    with DocumentReader[TaskTagRemoved] {
  implicit val jsonWrites = new Writes[TaskTagRemoved] {
    def writes(me: TaskTagRemoved): JsObject =
      Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "key" -> Json.toJson(me.key))
  }

  def fromJson(json: JsObject): JsResult[TaskTagRemoved] = json.validate[TaskTagRemoved]

  /**
   * A missing or mistyped field yields a JsError, for example a payload without "key" fails at
   * path /key.
   */
  implicit val jsonReads: Reads[TaskTagRemoved] = (
    (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "key").read[String]
    )((flowId, taskId, key) => new TaskTagRemoved(flowId, taskId, key))

  def fromDocument(document: Document): TaskTagRemoved = {
    new TaskTagRemoved(new DocumentWrapper(document))
  }
}
