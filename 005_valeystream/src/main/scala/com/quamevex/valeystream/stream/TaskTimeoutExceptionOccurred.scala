package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsObject, JsPath, JsResult, Json, Reads, Writes}

object TaskTimeoutExceptionOccurred extends JsonReader[TaskTimeoutExceptionOccurred] with DocumentReader[TaskTimeoutExceptionOccurred] {

  /**
   * Key names here must match jsonReads, or a toJson/fromJson round trip fails.
   */
  implicit val jsonWrites = new Writes[TaskTimeoutExceptionOccurred] {
    def writes(me: TaskTimeoutExceptionOccurred) = Json.obj(
      "flowId" -> me.flowId,
      "taskId" -> me.taskId,  
      "taskFqName" -> me.taskFqName,
      "state" -> me.state,
      "exceptionType" -> me.exceptionType,
      "summary" -> me.summary,
      "details" -> me.details
    )
  }
  
  def fromJson(json: JsObject): JsResult[TaskTimeoutExceptionOccurred] = {
    json.validate[TaskTimeoutExceptionOccurred]
  }
  
  /**
   * Every one of the seven keys is required, so a missing key or a value of the wrong type makes
   * validation return a JsError rather than a partial event.
   */
  implicit val jsonReads : Reads[TaskTimeoutExceptionOccurred] = (
    (JsPath \ "flowId").read[Id] and 
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "taskFqName").read[String] and
    (JsPath \ "state").read[String] and
    (JsPath \ "exceptionType").read[String] and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String]      
  )(TaskTimeoutExceptionOccurred.apply _)
  
  /**
   * Reads the fields through the auxiliary constructor below.
   */
  def fromDocument(document: Document) = new TaskTimeoutExceptionOccurred(new DocumentWrapper(document))
  
}

/**
 * An event describing the occurence of a Timeout Exception thrown by a Task.
 * @constructor create a new task timeout exception event.
 * @param flowId the flow's unique id.
 * @param taskId the task's unique id.
 * @param taskFqName the fully qualified name of the task.  
 * @param state a string representing the tasks's state when the timeout ocurred.
 * @param exceptionType the name of the exception that took place.
 * @param summary a summary of the exception particulars.
 * @param details the stacktrace or another relevant set of details.
 */
case class TaskTimeoutExceptionOccurred(
    val flowId: Id,
    val taskId: Id,
    val taskFqName: String,
    val state: String,
    val exceptionType: String,
    val summary: String,
    val details: String
) extends ValeyStreamEvent with TaskEventTag {

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("taskId"),
    wrapper.getString("taskFqName"),
    wrapper.getString("state"),
    wrapper.getString("exceptionType"),
    wrapper.getString("summary"),
    wrapper.getString("details")
  ) 

  /**
   * The cast holds because jsonWrites always builds a Json.obj.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]
  
  /**
   * A null field prints as "name=null" instead of throwing, since toString is only called on
   * non-null values.
   */
  override def toString = "TaskTimeoutExceptionOccurred(" +
      { if (flowId == null) "flowId=null" else "flowId=" + flowId.toString } + "," +
      { if (taskId == null) "taskId=null" else "taskId=" + taskId.toString } + "," +
      { if (taskFqName == null) "taskFqName=null" else "taskFqName=" + taskFqName.toString } + "," +
      { if (state == null) "state=null" else "state=" + state.toString } + "," +
      { if (exceptionType == null) "exceptionType=null" else "exceptionType=" + exceptionType.toString } + "," +
      { if (summary == null) "summary=null" else "summary=" + summary.toString } + "," +
      { if (details == null) "details=null" else "details=" + details.toString } + 
  ")"

  override def resolve = this
  
  /**
   * The keys written here must match those read by the DocumentWrapper constructor, or
   * fromDocument cannot rebuild the event.
   */
  def toDocument : Document = {
    val document = new Document
    val wrapper = new DocumentWrapper(document)  
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("taskFqName", taskFqName)
    wrapper.putString("state", state)
    wrapper.putString("exceptionType", exceptionType)
    wrapper.putString("summary", summary)
    wrapper.putString("details", details)
    document
  }
  
}
