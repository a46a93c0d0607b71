package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo._
import com.iteration3.smile._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import play.api.libs.json._

object TaskTimeoutCancelled extends JsonReader[TaskTimeoutCancelled] with DocumentReader[TaskTimeoutCancelled] {

  implicit val jsonWrites = new Writes[TaskTimeoutCancelled] {
    def writes(me : TaskTimeoutCancelled) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "state" -> Json.toJson(me.state)
    )
  }

  def fromJson(json : JsObject) : JsResult[TaskTimeoutCancelled] = {
    json.validate[TaskTimeoutCancelled]
  }

  /**
   * Validation fails with a JsError if any of the three keys is missing or has the wrong type;
   * both ids are parsed with IdReads.
   */
  implicit val jsonReads: Reads[TaskTimeoutCancelled] = (
    (JsPath \ "flowId").read[Id](IdReads) and
    (JsPath \ "taskId").read[Id](IdReads) and
    (JsPath \ "state").read[String]
  )(TaskTimeoutCancelled.apply _)

  def fromDocument(document : org.bson.Document) : TaskTimeoutCancelled = {
    new TaskTimeoutCancelled(new DocumentWrapper(document))
  }
}

case class TaskTimeoutCancelled(flowId : Id, taskId : Id, state : String) extends ValeyStreamEvent with TaskEventTag {

  /**
   * The cast cannot fail, because jsonWrites always builds a Json.obj.
   */
  def toJson : JsObject = Json.toJson(this)(TaskTimeoutCancelled.jsonWrites).asInstanceOf[JsObject]

  /**
   * Null fields are printed as literal text, so a null state gives "state=null" rather than
   * throwing.
   */
  override def toString : String = "TaskTimeoutCancelled(" + ((if (flowId == null) "flowId=null" else ("flowId=" + flowId.toString)) + "," + (if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString)) + "," + (if (state == null) "state=null" else ("state=" + state.toString))) + ")"

  override def resolve : TaskTimeoutCancelled = this

  def toDocument : org.bson.Document = {
    val out = new org.bson.Document()
    val wrapper = new DocumentWrapper(out)

    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("state", state)

    out
  }

  def this (wrapper : DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getId("taskId"),
    wrapper.getString("state")
  )

}
