package com.quamevex.valeystream.stream

import org.bson.Document

import com.iteration3.smile._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile.mongo.DocumentWrapper

/** Event, from a flow.
  *
  */
case class TaskDropped (
  fqFlowName: String,
  flowId: Id,
  taskName: String,
  taskId: Id,
  reason: String
   ) extends ValeyStreamEvent
with FlowEventTag {
  def this (wrapper: DocumentWrapper) =
    this (
      wrapper getString "fqFlowName",
      wrapper getId "flowId",
      wrapper getString "taskName",
      wrapper getId "taskId",
      wrapper getString "reason"
    )
  
  def toJson: JsObject = {
    Json.toJson (this) (TaskDropped.jsonWrites).asInstanceOf [JsObject]
  }
  
  override def toString: String = {
    // Each field is printed null-safely, so a null reason gives ...,reason=null) instead of a
    // NullPointerException.
    s"TaskDropped(${if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString},${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (taskName == null) "taskName=null" else "taskName=" + taskName.toString},${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString},${if (reason == null) "reason=null" else "reason=" + reason.toString})"
  }
  
  override
  def resolve = this
  
  /**
   * The key names and the typed put calls here must match the getString and getId reads in the
   * wrapper constructor, or a round trip loses fields.
   */
  def toDocument: Document = {
    val ret: Document = new Document ()
    val wrapper: DocumentWrapper = new DocumentWrapper (ret)
    wrapper putString ("fqFlowName", fqFlowName)
    wrapper putId ("flowId", flowId)
    wrapper putString ("taskName", taskName)
    wrapper putId ("taskId", taskId)
    wrapper putString ("reason", reason)
    ret
  }
}

object TaskDropped
  extends JsonReader [TaskDropped]
    with DocumentReader [TaskDropped] {
  implicit val jsonWrites: Writes[TaskDropped] = new Writes[TaskDropped] {
      def writes(me: TaskDropped): JsObject = {
        Json.obj(
          "fqFlowName" -> me.fqFlowName,
          "flowId" -> me.flowId,
          "taskName" -> me.taskName,
          "taskId" -> me.taskId,
          "reason" -> me.reason
        )
      }
    }
  def fromJson(json: JsObject): JsResult[TaskDropped] = {
    json.validate[TaskDropped]
  }

  /**
   * Combines five required reads whose order must match the parameter order of apply; every
   * failing key is gathered into one JsError.
   */
  implicit val jsonReads: Reads[TaskDropped] = (
    (JsPath \ "fqFlowName").read [String] and
      (JsPath \ "flowId").read [Id] and
      (JsPath \ "taskName").read [String] and
      (JsPath \ "taskId").read [Id] and
      (JsPath \ "reason").read [String]
    ) (TaskDropped.apply _)
  def fromDocument(document: Document): TaskDropped = {
    new TaskDropped (new DocumentWrapper (document))
  }
}
