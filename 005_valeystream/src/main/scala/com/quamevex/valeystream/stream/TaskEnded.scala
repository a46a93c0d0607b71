/*
 * Models the event that a task has ended, carrying only the task's Id, and converts it both ways
 * between Play JSON and BSON documents. The JSON form comes from the companion's implicit Writes
 * and is read back by jsonReads through fromJson. The BSON form goes through DocumentWrapper under
 * the same "taskId" key.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.`package`._
import com.iteration3.smile.{IdReads, IdWrites}

case class TaskEnded(val taskId: Id) extends ValeyStreamEvent with TaskEventTag {
	import TaskEnded._
	def this(wrapper: DocumentWrapper) = this(wrapper.getId("taskId"))

	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
	/**
	 * Prints taskId=null instead of calling toString on a null Id.
	 */
	override def toString: String = s"TaskEnded(${ if(taskId != null) "taskId=" + taskId.toString else "taskId=null" })"
	override def resolve = this

	def toDocument: org.bson.Document = {
		val ret = new org.bson.Document
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("taskId", taskId)
		return ret
	}
}
object TaskEnded extends JsonReader[TaskEnded] with DocumentReader[TaskEnded] {

	implicit val jsonWrites = new Writes[TaskEnded] {
		def writes(me: TaskEnded): JsObject = Json.obj({ "taskId" -> Json.toJson(me.taskId) })
	}
	def fromJson(json: JsObject): JsResult[TaskEnded] = json.validate[TaskEnded]
	implicit val jsonReads: Reads[TaskEnded] = (JsPath \ "taskId").read[Id].map(TaskEnded.apply _)

	def fromDocument(document: org.bson.Document): TaskEnded = new TaskEnded(new DocumentWrapper(document))
}
