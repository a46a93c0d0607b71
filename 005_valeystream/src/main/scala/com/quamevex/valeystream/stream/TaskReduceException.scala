package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

case class TaskReduceException(
  val flowId: Id,
  val taskId: Id,
  val summary: String,
  val details: String
) extends ValeyStreamEvent
  with TaskEventTag
  with TaskListenerEventTag
  with TaskStateChangedEventTag
{
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("taskId"),
    wrapper.getString("summary"),
    wrapper.getString("details")
  )

  /**
   * Resolves the companion's jsonWrites implicitly; the cast holds because that Writes builds a
   * JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject];

  /**
   * Checks each field for null, printing e.g. "summary=null" rather than throwing on a null field.
   */
  override def toString(): String =
    "TaskReduceException(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (summary == null) "summary=null" else "summary=" + summary.toString) + "," +
      (if (details == null) "details=null" else "details=" + details.toString) + ")"

  override def resolve: TaskReduceException = this

  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", this.flowId)
    wrapper.putId("taskId", this.taskId)
    wrapper.putString("summary", this.summary)
    wrapper.putString("details", this.details)

    ret
  }
}

object TaskReduceException extends JsonReader[TaskReduceException] with DocumentReader[TaskReduceException] {
  implicit val jsonWrites = new Writes[TaskReduceException] {
    def writes(me: TaskReduceException): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "summary" -> Json.toJson(me.summary),
      "details" -> Json.toJson(me.details)
    )
  }

  def fromJson(json: JsObject): JsResult[TaskReduceException] = {
    // Resolves the jsonReads declared below; since this is a method, it runs only after the object
    // is initialised.
    json.validate[TaskReduceException]
  }
  
  /**
   * A missing key or wrong type yields a JsError for that path rather than an exception.
   */
  implicit val jsonReads: Reads[TaskReduceException] = (
    (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "summary").read[String] and
      (JsPath \ "details").read[String]
  )(new TaskReduceException(_, _, _, _))

  def fromDocument(document: Document): TaskReduceException = {
    // Wraps the document and reads its fields through the auxiliary constructor.
    return new TaskReduceException(new DocumentWrapper(document))
  }
}
