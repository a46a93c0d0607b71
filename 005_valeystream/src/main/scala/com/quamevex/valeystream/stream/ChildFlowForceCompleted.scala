package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper

import org.bson.Document
import play.api.libs.json.{JsPath, Reads, Writes, Json, JsObject, JsResult}
import play.api.libs.functional.syntax._

object ChildFlowForceCompleted extends JsonReader[ChildFlowForceCompleted] with DocumentReader[ChildFlowForceCompleted] {
  implicit val jsonWrites = new Writes[ChildFlowForceCompleted] {
    def writes(me: ChildFlowForceCompleted): JsObject = {
      Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "comment" -> Json.toJson(me.comment)
      )
    }
  }
  def fromJson(json: JsObject): JsResult[ChildFlowForceCompleted] = json.validate[ChildFlowForceCompleted]
  /**
   * flowId and taskId must be present and readable as Id, or validation fails; readNullable turns
   * a missing or null comment into None.
   */
  implicit val jsonReads : Reads[ChildFlowForceCompleted] = (
    (JsPath \ "flowId").read[Id] and 
    (JsPath \ "taskId").read[Id] and 
    (JsPath \ "comment").readNullable[String]
  )(ChildFlowForceCompleted.apply _)
  def fromDocument(document: Document): ChildFlowForceCompleted = new ChildFlowForceCompleted(new DocumentWrapper(document))
} // end of object 

case class ChildFlowForceCompleted(flowId: Id, taskId: Id, comment: Option[String] = None) extends ValeyStreamEvent with FlowEventTag with TaskEventTag with FlowListenerEventTag with FlowStateChangedEventTag {
  def this(wrapper : DocumentWrapper) {
    this(
      wrapper.getId("flowId"),
      wrapper.getId("taskId"),
      wrapper.getStringOption("comment")
    )
  }
  def toJson: JsObject = {
    // The cast holds because jsonWrites always returns a JsObject.
    Json.toJson(this).asInstanceOf[JsObject]
  }
  /**
   * Prints null fields as "null" rather than dereferencing them.
   */
  override def toString() = {
    "ChildFlowForceCompleted(" +
      (if (flowId == null) { "flowId=null" } else { "flowId=" + flowId.toString() }) + "," +
      (if (taskId == null) { "taskId=null" } else { "taskId=" + taskId.toString() }) + "," +
      (if (comment == null) { "comment=null" } else { "comment=" + comment.toString() }) +
    ")"
  }
  override def resolve : ChildFlowForceCompleted = this
  def toDocument: Document = {
    val ret = new Document()
    // The wrapper writes into ret, which is returned once all three keys are set.
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putStringOption("comment", comment)
    ret
  }
} // end of case class ChildFlowForceCompleted
