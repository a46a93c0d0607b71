package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json.{Json, JsObject, JsPath, Reads, Writes}

object BBTaskCreatedRecorded extends JsonReader[BBTaskCreatedRecorded] with DocumentReader[BBTaskCreatedRecorded] {

  implicit val jsonWrites = new Writes[BBTaskCreatedRecorded] {
    def writes(me: BBTaskCreatedRecorded) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskName" -> Json.toJson(me.taskName)
    )
  }

  /**
   * Gives a JsError, not an exception, when either key is missing or has the wrong type.
   */
  def fromJson(json: JsObject) = json.validate[BBTaskCreatedRecorded]

  implicit val jsonReads: Reads[BBTaskCreatedRecorded] = (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskName").read[String]
    )(BBTaskCreatedRecorded.apply _)

  def fromDocument(document: Document) = new BBTaskCreatedRecorded(new DocumentWrapper(document))
}

/** An event recording the creation of a task in a flow */
case class BBTaskCreatedRecorded(flowId: Id, taskName: String) extends ValeyStreamEvent with FlowEventTag {

  /**
   * The cast holds because jsonWrites builds its result with Json.obj.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]

  override def toString(): String =
    "BBTaskCreatedRecorded(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) +
      ")"

  override def resolve = this

  /** Create a Document from this */
  def toDocument = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putString("taskName", taskName)
    ret
  }

  /** Build this from a DocumentWrapper */
  def this(wrapper: DocumentWrapper) {
    this(
      flowId = wrapper.getId("flowId"),
      taskName = wrapper.getString("taskName")
    )
  }
}
