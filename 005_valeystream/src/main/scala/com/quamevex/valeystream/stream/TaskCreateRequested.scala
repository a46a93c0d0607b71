package com.quamevex.valeystream.stream

import org.bson.Document

import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile._
import com.iteration3.smile.mongo._

object TaskCreateRequested extends JsonReader[TaskCreateRequested] with DocumentReader[TaskCreateRequested] {
  implicit val jsonWrites = new Writes[TaskCreateRequested] {
    def writes(me: TaskCreateRequested): JsObject = Json.obj(
      "fqFlowName" -> me.fqFlowName,
      "flowId" -> me.flowId,
      "teamCode" -> me.teamCode,
      "taskId" -> me.taskId,
      "index" -> me.index,
      "taskName" -> me.taskName,
      "taskType" -> me.taskType,
      "priority" -> me.priority,
      "inputData" -> me.inputData,
      "parentTaskId" -> me.parentTaskId,
      "source" -> me.source
    )
  }
  def fromJson(json: JsObject): JsResult[TaskCreateRequested] = {
    // Uses the implicit jsonReads and returns a JsError naming the failing paths rather than
    // throwing.
    json.validate[TaskCreateRequested]
  }
  /**
   * Results are passed positionally to apply, so this order must match the case class parameters.
   * A missing required key gives a JsError, while a missing optional key becomes None.
   */
  implicit val jsonReads: Reads[TaskCreateRequested] = (
    (JsPath \ "fqFlowName").read[String] and
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "teamCode").readNullable[String] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "index").read[Int] and
    (JsPath \ "taskName").read[String] and
    (JsPath \ "taskType").read[String] and
    (JsPath \ "priority").read[Int] and
    (JsPath \ "inputData").read[String] and
    (JsPath \ "parentTaskId").readNullable[Id] and
    (JsPath \ "source").readNullable[String]
  )(TaskCreateRequested.apply _)

  /**
   * Delegates to the auxiliary constructor that reads from a DocumentWrapper.
   */
  def fromDocument(document: Document): TaskCreateRequested = {
    new TaskCreateRequested(new DocumentWrapper(document))
  }
}

case class TaskCreateRequested(
  fqFlowName: String,
  flowId: Id,
  teamCode: Option[String] = None,
  taskId: Id,
  index: Int,
  taskName: String,
  taskType: String,
  priority: Int,
  inputData: String,
  parentTaskId: Option[Id] = None,
  source: Option[String] = None) extends
  ValeyStreamEvent with TaskEventTag {

  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString: String =
    s"TaskCreateRequested(fqFlowName=$fqFlowName,flowId=$flowId,teamCode=$teamCode,taskId=$taskId,index=$index,taskName=$taskName,taskType=$taskType,priority=$priority,inputData=$inputData,parentTaskId=$parentTaskId,source=$source)"
  /**
   * This event needs no further resolution, so it returns itself.
   */
  override def resolve: TaskCreateRequested = this
  /**
   * Keys written here must stay identical to those the auxiliary constructor reads, or a stored
   * event cannot be read back.
   */
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putId("flowId", flowId)
    wrapper.putStringOption("teamCode", teamCode)
    wrapper.putId("taskId", taskId)
    wrapper.putInt("index", index)
    wrapper.putString("taskName", taskName)
    wrapper.putString("taskType", taskType)
    wrapper.putInt("priority", priority)
    wrapper.putString("inputData", inputData)
    wrapper.putIdOption("parentTaskId", parentTaskId)
    wrapper.putStringOption("source", source)

    ret
  }

  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getString("fqFlowName"),
      wrapper.getId("flowId"),
      wrapper.getStringOption("teamCode"),
      wrapper.getId("taskId"),
      wrapper.getInt("index"),
      wrapper.getString("taskName"),
      wrapper.getString("taskType"),
      wrapper.getInt("priority"),
      wrapper.getString("inputData"),
      wrapper.getIdOption("parentTaskId"),
      wrapper.getStringOption("source")
    )
  }
}
