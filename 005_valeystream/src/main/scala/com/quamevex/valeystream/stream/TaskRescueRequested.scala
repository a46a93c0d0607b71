package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile._
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

object TaskRescueRequested extends JsonReader[TaskRescueRequested] with DocumentReader[TaskRescueRequested] {
  implicit val jsonWrites = new Writes[TaskRescueRequested] {
    def writes(me: TaskRescueRequested) = Json.obj(
      "taskId" -> Json.toJson(me.taskId),
      "outputJson" -> Json.toJson(me.outputJson)
    )
  }
  def fromJson(json: JsObject): JsResult[TaskRescueRequested] = {
    json.validate[TaskRescueRequested]
  }
  /**
   * Both keys are required. The `and` combinator applies the constructor only when both reads
   * succeed, and otherwise gathers the errors from both into one JsError.
   */
  implicit val jsonReads: Reads[TaskRescueRequested] = (
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "outputJson").read[String]
  ) (TaskRescueRequested.apply _)

  def fromDocument(document: Document): TaskRescueRequested = {
    new TaskRescueRequested(new DocumentWrapper(document))
  }
}

case class TaskRescueRequested (
  val taskId: Id,
  val outputJson: String
) extends ValeyStreamEvent with TaskEventTag {
  def this(wrapper: DocumentWrapper) {
    this (
      wrapper.getId("taskId"),
      wrapper.getString("outputJson")
    )
  }
  def toJson: JsObject = {
    // The cast holds because jsonWrites always builds a Json.obj.
    Json.toJson(this).asInstanceOf[JsObject]
  }
  override def toString(): String = {
    "TaskRescueRequested" + "(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) + ")"
  }
  override def resolve: TaskRescueRequested = this
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("taskId", taskId)
    wrapper.putString("outputJson", outputJson)
    ret
  }
}
