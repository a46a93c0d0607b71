/*
 * Carries a flow id, task id, user name and optional acting user name as a stream event, and
 * converts it to and from Play JSON and BSON Documents. The case class writes both forms, and the
 * companion reads them back: JSON goes through the implicit Reads and Writes, and documents go
 * through DocumentWrapper via the auxiliary constructor.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._

import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class TaskAllocated(flowId : Id, taskId : Id, userName : String, whoDidItUserName : Option[String] = None) extends ValeyStreamEvent with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {
  override def toString() : String = {
    "TaskAllocated(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," + (if (userName == null) "userName=null" else "userName=" + userName.toString) + "," + (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }

  override def resolve : TaskAllocated = {
     this
  }

  def toJson : JsObject = {
    // The cast holds because the implicit Writes in the companion always builds a JsObject.
    Json.toJson(this).asInstanceOf[JsObject]
  }

  def toDocument : Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("userName", userName)
    wrapper.putStringOption("whoDidItUserName", whoDidItUserName)
    ret
  }

  def this(wrapper : DocumentWrapper) =
    this(wrapper.getId("flowId"), wrapper.getId("taskId"), wrapper.getString("userName"), wrapper.getStringOption("whoDidItUserName"))
}

object TaskAllocated extends JsonReader[TaskAllocated] with DocumentReader[TaskAllocated] {
  def fromJson(json : JsObject) : JsResult[TaskAllocated] = {
    json.validate[TaskAllocated]
  }

  def fromDocument(document : Document) : TaskAllocated = {
    new TaskAllocated(new DocumentWrapper(document))
  }

  /**
   * A None in whoDidItUserName is written as JSON null, which readNullable in jsonReads turns back
   * into None.
   */
  implicit val jsonWrites = new Writes[TaskAllocated] {
    def writes(me: TaskAllocated): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "userName" -> Json.toJson(me.userName),
      "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
    )
  }

  /**
   * The first three keys are required, so a missing one makes fromJson return a JsError, while a
   * missing or null whoDidItUserName reads as None.
   */
  implicit val jsonReads: Reads[TaskAllocated] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "userName").read[String] and
    (JsPath \ "whoDidItUserName").readNullable[String]
  )(TaskAllocated.apply _)

}
