/*
 * Represents a task event that carries the task's id and a list of constraint strings, with
 * conversions to and from Play JSON and BSON documents. Both formats use the same two keys,
 * "taskId" and "constraintList".
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._

import org.bson.Document
import com.iteration3.smile._
import com.iteration3.smile.mongo._

case class TaskExitCheckFailed(taskId : Id, constraintList : List[String] = Nil) extends ValeyStreamEvent with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {
	def this(wrapper : DocumentWrapper) = this(wrapper.getId("taskId"),wrapper.getStringList("constraintList"))
	/**
	 * The cast holds because the companion's jsonWrites always builds a JsObject through Json.obj.
	 */
	def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
	override def toString() : String =
		"TaskExitCheckFailed(" +
		(if ( taskId == null ) "taskId=null" else "taskId=" + taskId.toString()) + "," +
		(if ( constraintList == null ) "constraintList=null" else "constraintList=" + constraintList.toString()) + ")"
	override def resolve = this
	def toDocument : Document = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("taskId",taskId)
		wrapper.putStringList("constraintList",constraintList)
		return ret
	}
}
object TaskExitCheckFailed extends JsonReader[TaskExitCheckFailed] with DocumentReader[TaskExitCheckFailed] {
	implicit val jsonWrites = new Writes[TaskExitCheckFailed] {
		def writes(me : TaskExitCheckFailed) : JsObject = {Json.obj(
			"taskId" -> me.taskId
			,"constraintList" -> me.constraintList
		)}
	}
	def fromJson(json : JsObject) : JsResult[TaskExitCheckFailed] = {
		json.validate[TaskExitCheckFailed]
	}
	implicit val jsonReads : Reads[TaskExitCheckFailed] = (
		(JsPath \ "taskId").read[Id] and
		(JsPath \ "constraintList").readWithDefault[List[String]](Nil)
	)(TaskExitCheckFailed.apply _)

	override def fromDocument(document : Document) : TaskExitCheckFailed = new TaskExitCheckFailed(new DocumentWrapper(document))
}
