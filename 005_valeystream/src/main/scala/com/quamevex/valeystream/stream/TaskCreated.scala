package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

object TaskCreated extends JsonReader[TaskCreated] with DocumentReader[TaskCreated] {

  /**
   * Writes every field under the same key that jsonReads expects, so a written object reads back
   * into an equal event.
   */
  implicit val jsonWrites = new Writes[TaskCreated] {
    def writes(me: TaskCreated): JsObject = Json.obj(
      "fqFlowName" -> Json.toJson(me.fqFlowName),
      "flowId" -> Json.toJson(me.flowId),
      "teamCode" -> Json.toJson(me.teamCode),
      "taskId" -> Json.toJson(me.taskId),
      "index" -> Json.toJson(me.index),
      "taskName" -> Json.toJson(me.taskName),
      "taskLabel" -> Json.toJson(me.taskLabel),
      "taskType" -> Json.toJson(me.taskType),
      "priority" -> Json.toJson(me.priority),
      "inputData" -> Json.toJson(me.inputData),
      "displayId" -> Json.toJson(me.displayId),
      "parentTaskId" -> Json.toJson(me.parentTaskId),
      "source" -> Json.toJson(me.source)
      )
  }
  /**
   * Passes jsonReads explicitly rather than resolving it implicitly; a failure comes back as a
   * JsError instead of an exception.
   */
  def fromJson(json: JsObject): JsResult[TaskCreated] = json.validate[TaskCreated](jsonReads)

  /**
   * The combinator maps values to TaskCreated.apply by position, so this chain must stay in the
   * case class parameter order. With readNullable, a missing key yields None. With read, a missing
   * or mistyped key fails the whole result.
   */
  implicit val jsonReads: Reads[TaskCreated] = (
    (JsPath \ "fqFlowName").read[String] and
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "teamCode").readNullable[String] and
    (JsPath \ "taskId").read[Id] and
    (JsPath \ "index").read[Int] and
    (JsPath \ "taskName").read[String] and
    (JsPath \ "taskLabel").readNullable[String] and
    (JsPath \ "taskType").read[String] and
    (JsPath \ "priority").read[Int] and
    (JsPath \ "inputData").read[String] and
    (JsPath \ "displayId").read[String] and
    (JsPath \ "parentTaskId").readNullable[Id] and
    (JsPath \ "source").readNullable[String]
    )(TaskCreated.apply _)

  /**
   * Wraps the document and hands it to the auxiliary constructor, which reads the fields.
   */
  def fromDocument(document: Document): TaskCreated = new TaskCreated(new DocumentWrapper(document))

}

case class TaskCreated(
  fqFlowName: String,
  flowId: Id,
  teamCode: Option[String] = None,
  taskId: Id,
  index: Int,
  taskName: String,
  taskLabel: Option[String] = None,
  taskType: String,
  priority: Int,
  inputData: String,
  displayId: String,
  parentTaskId: Option[Id] = None,
  source: Option[String] = None
  ) extends ValeyStreamEvent
  with FlowEventTag
  with TaskEventTag
  with TaskListenerEventTag
  with TaskStateChangedEventTag {

  /**
   * The cast holds because jsonWrites always builds the value with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(TaskCreated.jsonWrites).asInstanceOf[JsObject]

  /**
   * Renders each field as name=value in declaration order. Reference fields print "null" when
   * unset. index and priority are Ints, so they need no null check.
   */
  override def toString(): String = "TaskCreated(" +
    (if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}") + "," +
    (if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}") + "," +
    (if (teamCode == null) "teamCode=null" else s"teamCode=${teamCode.toString}") + "," +
    (if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}") + "," +
    s"index=${index.toString}" + "," +
    (if (taskName == null) "taskName=null" else s"taskName=${taskName.toString}") + "," +
    (if (taskLabel == null) "taskLabel=null" else s"taskLabel=${taskLabel.toString}") + "," +
    (if (taskType == null) "taskType=null" else s"taskType=${taskType.toString}") + "," +
    s"priority=${priority.toString}" + "," +
    (if (inputData == null) "inputData=null" else s"inputData=${inputData.toString}") + "," +
    (if (displayId == null) "displayId=null" else s"displayId=${displayId.toString}") + "," +
    (if (parentTaskId == null) "parentTaskId=null" else s"parentTaskId=${parentTaskId.toString}") + "," +
    (if (source == null) "source=null" else s"source=${source.toString}") + ")"

  /**
   * The event has nothing left to resolve, so it returns itself.
   */
  override def resolve: TaskCreated = this

  /**
   * Each put uses the typed method for its field and the key names that the auxiliary constructor
   * reads back.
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
    wrapper.putStringOption("taskLabel", taskLabel)
    wrapper.putString("taskType", taskType)
    wrapper.putInt("priority", priority)
    wrapper.putString("inputData", inputData)
    wrapper.putString("displayId", displayId)
    wrapper.putIdOption("parentTaskId", parentTaskId)
    wrapper.putStringOption("source", source)

    ret
  }

  def this(wrapper: DocumentWrapper) = this(
    wrapper.getString("fqFlowName"),
    wrapper.getId("flowId"),
    wrapper.getStringOption("teamCode"),
    wrapper.getId("taskId"),
    wrapper.getInt("index"),
    wrapper.getString("taskName"),
    wrapper.getStringOption("taskLabel"),
    wrapper.getString("taskType"),
    wrapper.getInt("priority"),
    wrapper.getString("inputData"),
    wrapper.getString("displayId"),
    wrapper.getIdOption("parentTaskId"),
    wrapper.getStringOption("source")
  )
}
