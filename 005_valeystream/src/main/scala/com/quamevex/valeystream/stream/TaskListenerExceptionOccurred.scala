package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json.{JsObject, Json}
import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper

case class TaskListenerExceptionOccurred(flowId: Id, taskId: Id, taskFqName: String,
                                         on: String,
                                         eventName: String,
                                         exceptionType: String, summary: String, details: String) extends ValeyStreamEvent with TaskEventTag {
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("taskId"),
    wrapper.getString("taskFqName"),
    wrapper.getString("on"),
    wrapper.getString("eventName"),
    wrapper.getString("exceptionType"),
    wrapper.getString("summary"),
    wrapper.getString("details")
  )

  /**
   * The implicit jsonWrites is found in the companion object through implicit scope; the cast
   * holds because that Writes builds a JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString(): String =
    // Each field is checked for null first, so a partly filled event still prints, for example as
    // flowId=null.
    s"TaskListenerExceptionOccurred(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"}," +
      s"${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"}," +
      s"${if (taskFqName == null) "taskFqName=null" else s"taskFqName=${taskFqName.toString}"}," +
      s"${if (on == null) "on=null" else s"on=${on.toString}"}," +
      s"${if (eventName == null) "eventName=null" else s"eventName=${eventName.toString}"}," +
      s"${if (exceptionType == null) "exceptionType=null" else s"exceptionType=${exceptionType.toString}"}," +
      s"${if (summary == null) "summary=null" else s"summary=${summary.toString}"}," +
      s"${if (details == null) "details=null" else s"details=${details.toString}"})"

  /**
   * The event needs no further resolution, so it returns itself.
   */
  override def resolve = this

  def toDocument = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("taskFqName", taskFqName)
    wrapper.putString("on", on)
    wrapper.putString("eventName", eventName)

    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)


    ret
  }
}

object TaskListenerExceptionOccurred extends JsonReader[TaskListenerExceptionOccurred] with DocumentReader[TaskListenerExceptionOccurred] {

  import play.api.libs.json._
  import play.api.libs.functional.syntax._

  implicit val jsonWrites = new Writes[TaskListenerExceptionOccurred] {
    def writes(me: TaskListenerExceptionOccurred): JsObject = Json.obj(
      "flowId"          -> Json.toJson(me.flowId),
      "taskId"          -> Json.toJson(me.taskId),
      "taskFqName"      -> Json.toJson(me.taskFqName),
      "on"              -> Json.toJson(me.on),
      "eventName"       -> Json.toJson(me.eventName),
      "exceptionType"   -> Json.toJson(me.exceptionType),
      "summary"         -> Json.toJson(me.summary),
      "details"         -> Json.toJson(me.details)
    )
  }

  def fromJson(json: JsObject) = json.validate[TaskListenerExceptionOccurred]
  /**
   * The readers feed apply by position, so their order must match the constructor's parameters; a
   * missing or mistyped key makes fromJson return a JsError.
   */
  implicit val jsonReads: Reads[TaskListenerExceptionOccurred] = (
    (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "taskFqName").read[String] and
      (JsPath \ "on").read[String] and
      (JsPath \ "eventName").read[String] and
      (JsPath \ "exceptionType").read[String] and
      (JsPath \ "summary").read[String] and
      (JsPath \ "details").read[String]
    )(TaskListenerExceptionOccurred.apply _)

  def fromDocument(document: Document) = new TaskListenerExceptionOccurred(new DocumentWrapper(document))
}
