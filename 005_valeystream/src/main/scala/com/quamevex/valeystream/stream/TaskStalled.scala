package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.functional.syntax._

//--TaskEvent--------------------------------------------------------------------
case class TaskStalled(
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
) extends ValeyStreamEvent with com.quamevex.valeystream.stream.TaskEventTag {
	/**
	 * Relies on the companion's implicit jsonWrites, whose writes always builds a Json.obj, so the
	 * cast to JsObject holds for that writer.
	 */
	def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

	/**
	 * Each reference field is null-checked before its toString call, so a partly built instance
	 * still prints. The two Int fields need no check, and Option fields print as Some(...) or
	 * None.
	 */
	override def toString : String = {
		s"TaskStalled(" +
			(if(null == fqFlowName) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
			(if(null == flowId) "flowId=null" else "flowId=" + flowId.toString) + "," +
			(if(null == teamCode) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
			(if(null == taskId) "taskId=null" else "taskId=" + taskId.toString) + "," +
			"index=" + index.toString + "," +
			(if(null == taskName) "taskName=null" else "taskName=" + taskName.toString) + "," +
			(if(null == taskLabel) "taskLabel=null" else "taskLabel=" + taskLabel.toString) + "," +
			(if(null == taskType) "taskType=null" else "taskType=" + taskType.toString) + "," +
			"priority=" + priority.toString + "," +
			(if(null == inputData) "inputData=null" else "inputData=" + inputData.toString) + "," +
			(if(null == displayId) "displayId=null" else "displayId=" + displayId.toString) + "," +
			(if(null == parentTaskId) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
			(if(null == source) "source=null" else "source=" + source.toString) + ")"
	}

	/**
	 * The event is already concrete, so resolving yields this same instance.
	 */
	override def resolve:TaskStalled = this

	/**
	 * Each key written here must match the key the DocumentWrapper constructor reads. Renaming one
	 * side alone breaks fromDocument. Optional fields go through the Option variants of the put
	 * helpers.
	 */
	def toDocument:Document = {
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
		return ret
	}

	// Rebuilds the event from the fields written by toDocument
	def this(wrapper:DocumentWrapper) = this(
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

object TaskStalled extends JsonReader[TaskStalled] with DocumentReader[TaskStalled] {
	implicit val jsonWrites:Writes[TaskStalled] = new Writes[TaskStalled] {
		// Keys mirror the constructor's field names and the paths jsonReads expects, so toJson
		// output can be fed back to fromJson.
		def writes(me:TaskStalled):JsObject = Json.obj(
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
	 * Yields a JsError instead of throwing when a required key such as taskId is absent or has the
	 * wrong type.
	 */
	def fromJson(json:JsObject):JsResult[TaskStalled] = json.validate[TaskStalled](jsonReads)

	/**
	 * The readers are combined in constructor parameter order because the result feeds
	 * TaskStalled.apply directly. With readNullable, a teamCode that is missing or JSON null
	 * becomes None rather than an error.
	 */
	implicit val jsonReads:Reads[TaskStalled] = (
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
	)(TaskStalled.apply _)

	def fromDocument(document:Document):TaskStalled = {
		new TaskStalled(new DocumentWrapper(document))
	}
}
