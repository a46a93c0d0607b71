/*
 * Carries a task-timeout event made of a flow id, a task id and a state string, and converts it to
 * and from Play JSON and BSON documents. The key names "flowId", "taskId" and "state" are written
 * and read identically on both paths, so each format round-trips if they stay in step.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile._

case class TaskTimeoutSatisfied(flowId: Id, taskId: Id, state: String)
  extends ValeyStreamEvent with TaskEventTag with Serializable {
  def this(wrapper: DocumentWrapper) = { this(
      wrapper.getId("flowId"),
      wrapper.getId("taskId"),
      wrapper.getString("state")
    )
  }

  /**
   * The cast holds because jsonWrites always builds a Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(TaskTimeoutSatisfied.jsonWrites).asInstanceOf[JsObject]

  /**
   * Null fields print as "name=null" instead of throwing.
   */
  override def toString(): String =
    "TaskTimeoutSatisfied(" +
      (if ( flowId==null ) "flowId=null" else "flowId=" + flowId.toString ) + "," +
      (if ( taskId==null ) "taskId=null" else "taskId=" + taskId.toString ) + "," +
      (if ( state==null ) "state=null" else "state=" + state.toString ) +
      ")"
  ;

  override def resolve: TaskTimeoutSatisfied = this

  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("state", state)
    ret
  }
}

object TaskTimeoutSatisfied extends JsonReader[TaskTimeoutSatisfied] with DocumentReader[TaskTimeoutSatisfied] {

  implicit val jsonWrites = new Writes[TaskTimeoutSatisfied] {
    def writes(me: TaskTimeoutSatisfied): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId)(IdWrites),
      "taskId" -> Json.toJson(me.taskId)(IdWrites),
      "state" -> Json.toJson(me.state)
    )
  }

  /**
   * Uses the implicit jsonReads; a missing or mistyped key yields a JsError, not an exception.
   */
  def fromJson(json: JsObject): JsResult[TaskTimeoutSatisfied] = json.validate[TaskTimeoutSatisfied]

  /**
   * The field order here must match the case class parameters, since the results are passed to
   * apply in that order.
   */
  implicit val jsonReads: Reads[TaskTimeoutSatisfied] = (
    (JsPath \ "flowId").read(IdReads) and
    (JsPath \ "taskId").read(IdReads) and
    (JsPath \ "state").read[String]
  )(TaskTimeoutSatisfied( _,_,_ ))

  def fromDocument(document: Document): TaskTimeoutSatisfied = new TaskTimeoutSatisfied(new DocumentWrapper(document))

}
