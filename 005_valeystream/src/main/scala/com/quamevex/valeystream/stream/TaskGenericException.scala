package com.quamevex.valeystream.stream

import org.bson.Document

import com.iteration3.smile._
import com.iteration3.smile.mongo._

import play.api.libs.json._
import play.api.libs.functional.syntax._

object TaskGenericException extends JsonReader[TaskGenericException] with DocumentReader[TaskGenericException] {

  /**
   * Builds an object holding all eight fields, using the same keys that jsonReads expects, so
   * written output reads back.
   */
  implicit val jsonWrites = new Writes[TaskGenericException] {

    override def writes(me: TaskGenericException) = {
      Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "fqTaskName" -> Json.toJson(me.fqTaskName),
        "taskType" -> Json.toJson(me.taskType),
        "messageType" -> Json.toJson(me.messageType),
        "exceptionType" -> Json.toJson(me.exceptionType),
        "summary" -> Json.toJson(me.summary),
        "details" -> Json.toJson(me.details))
    }
  }

  /**
   * Returns a JsError instead of throwing when a field is absent or has the wrong type; validation
   * uses the implicit jsonReads below.
   */
  def fromJson(json: JsObject): JsResult[TaskGenericException] = json.validate[TaskGenericException]

  /**
   * Every path is required. The reads are combined positionally into apply, so their order must
   * match the constructor's parameter order.
   */
  implicit val jsonReads: Reads[TaskGenericException] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "fqTaskName").read[String] and
    (JsPath \ "taskType").read[String] and
    (JsPath \ "messageType").read[String] and
    (JsPath \ "exceptionType").read[String] and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String])(TaskGenericException.apply _)

  /**
   * Delegates to the auxiliary constructor, which pulls each key out of the wrapped document.
   */
  def fromDocument(document: Document): TaskGenericException =
    new TaskGenericException(new DocumentWrapper(document))
}

case class TaskGenericException(
  flowId: Id,
  taskId: Id,
  fqTaskName: String,
  taskType: String,
  messageType: String,
  exceptionType: String,
  summary: String,
  details: String) extends ValeyStreamEvent with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {

  def this(wrapper: DocumentWrapper) =
    this(
      wrapper.getId("flowId"),
      wrapper.getId("taskId"),
      wrapper.getString("fqTaskName"),
      wrapper.getString("taskType"),
      wrapper.getString("messageType"),
      wrapper.getString("exceptionType"),
      wrapper.getString("summary"),
      wrapper.getString("details"))

  /**
   * The cast holds because jsonWrites always produces a Json.obj.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  // Lists every field as name=value, writing name=null for absent values
  override def toString(): String =
    s"TaskGenericException(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"}," +
      s"${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"}," +
      s"${if (fqTaskName == null) "fqTaskName=null" else s"fqTaskName=${fqTaskName.toString}"}," +
      s"${if (taskType == null) "taskType=null" else s"taskType=${taskType.toString}"}," +
      s"${if (messageType == null) "messageType=null" else s"messageType=${messageType.toString}"}," +
      s"${if (exceptionType == null) "exceptionType=null" else s"exceptionType=${exceptionType.toString}"}," +
      s"${if (summary == null) "summary=null" else s"summary=${summary.toString}"}," +
      s"${if (details == null) "details=null" else s"details=${details.toString}"})"

  /**
   * Returns this same instance unchanged.
   */
  override def resolve: TaskGenericException = this

  /**
   * Writes into a fresh Document under the keys that fromDocument reads, so the result converts
   * straight back.
   */
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("fqTaskName", fqTaskName)
    wrapper.putString("taskType", taskType)
    wrapper.putString("messageType", messageType)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)

    ret
  }
}
