/*
 * Records that a timeout was scheduled for a task within a flow, carrying the flow id, task id,
 * task name, a state string and a timestamp. The event converts both ways between JSON, through
 * Play's Reads and Writes, and BSON documents, through DocumentWrapper. The companion supplies the
 * readers for both formats, and each format uses the same five keys.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import org.bson._
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class TaskTimeoutScheduled(flowId: Id, taskId: Id, taskFqName: String, state: String, at: DateTime) extends ValeyStreamEvent with TaskEventTag {

  /**
   * Uses the companion's implicit jsonWrites. The cast holds because writes always builds a
   * JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Each field prints as name=value, or as name=null when it is null, so no method is called on a
   * null field.
   */
  override def toString(): String = s"""TaskTimeoutScheduled(${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString},${if (taskFqName == null) "taskFqName=null" else "taskFqName=" + taskFqName.toString},${if (state == null) "state=null" else "state=" + state.toString},${if (at == null) "at=null" else "at=" + at.toString})"""

  override def resolve = this
  
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", this.flowId)
    wrapper.putId("taskId", this.taskId)
    wrapper.putString("taskFqName", this.taskFqName)
    wrapper.putString("state", this.state)
    wrapper.putDateTime("at", this.at)
    ret
  }

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("taskId"),
    wrapper.getString("taskFqName"),
    wrapper.getString("state"),
    wrapper.getDateTime("at"))
}

object TaskTimeoutScheduled extends JsonReader[TaskTimeoutScheduled] with DocumentReader[TaskTimeoutScheduled] {
  implicit val jsonWrites: Writes[TaskTimeoutScheduled] = new Writes[TaskTimeoutScheduled] {
    def writes(me: TaskTimeoutScheduled): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "taskFqName" -> Json.toJson(me.taskFqName),
      "state" -> Json.toJson(me.state),
      "at" -> Json.toJson(me.at))
  }

  def fromJson(json: JsObject): JsResult[TaskTimeoutScheduled] = json.validate[TaskTimeoutScheduled](jsonReads)

  /**
   * All five keys are required. A missing or mistyped key yields a JsError instead of an event.
   */
  implicit val jsonReads: Reads[TaskTimeoutScheduled] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "taskFqName").read[String] and
    (JsPath \ "state").read[String] and
    (JsPath \ "at").read[DateTime])(TaskTimeoutScheduled.apply _)

  /**
   * Wraps the document and delegates to the auxiliary constructor, which reads each field by key.
   */
  def fromDocument(document: Document): TaskTimeoutScheduled = new TaskTimeoutScheduled(new DocumentWrapper(document))
}
