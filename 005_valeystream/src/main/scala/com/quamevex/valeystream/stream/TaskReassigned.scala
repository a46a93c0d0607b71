/*
 * Models a domain event recording that a task in a flow was moved from one user name to another,
 * with an optional name for who made the change. The companion object parses the event from JSON
 * or from a BSON Document, and the case class writes it back to either form. Each form uses the
 * same five keys (flowId, taskId, fromUserName, toUserName, whoDidItUserName), so a change to one
 * key must be made in every reader and writer.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

object TaskReassigned 
  extends JsonReader[TaskReassigned]
  with DocumentReader[TaskReassigned] {

  implicit val jsonWrites = new Writes[TaskReassigned] {
    def writes(me: TaskReassigned) = {
      Json.obj(
        "flowId" -> me.flowId,
        "taskId" -> me.taskId,
        "fromUserName" -> me.fromUserName,
        "toUserName" -> me.toUserName,
        "whoDidItUserName" -> me.whoDidItUserName
      )
    }
  }
  /**
   * Four keys are required and fail validation if absent; readNullable turns a missing or null
   * whoDidItUserName into None.
   */
  implicit val jsonReads: Reads[TaskReassigned] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "fromUserName").read[String] and
    (JsPath \ "toUserName").read[String] and
    (JsPath \ "whoDidItUserName").readNullable[String]
  ).apply{ 
    (flowId, taskId, fromUserName, toUserName, whoDidItUserName) =>
      TaskReassigned(flowId, taskId, fromUserName, toUserName, whoDidItUserName)
  }

  /**
   * Returns a JsResult, so bad input yields a JsError rather than an exception.
   */
  def fromJson(json: JsObject) = json.validate[TaskReassigned]

  def fromDocument(document: Document) = new TaskReassigned(new DocumentWrapper(document))
}

case class TaskReassigned(flowId: Id, taskId: Id, fromUserName: String, toUserName: String, whoDidItUserName: Option[String] = None) 
  extends ValeyStreamEvent with TaskEventTag {

  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getId("flowId"), 
      wrapper.getId("taskId"), 
      wrapper.getString("fromUserName"),
      wrapper.getString("toUserName"),
      wrapper.getStringOption("whoDidItUserName")
    )
  }

  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]

  // Lists every field as name=value, writing null fields as name=null
  override def toString(): String =
    "TaskReassigned(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (fromUserName == null) "fromUserName=null" else "fromUserName=" + fromUserName.toString) + "," +
      (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
      (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) +
      ")"

  /**
   * Nothing to look up, so the event resolves to itself.
   */
  override def resolve = this

  def toDocument = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("fromUserName", fromUserName)
    wrapper.putString("toUserName", toUserName)
    wrapper.putStringOption("whoDidItUserName", whoDidItUserName)
    ret
  }
}
