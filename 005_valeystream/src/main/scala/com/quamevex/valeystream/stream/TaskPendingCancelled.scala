/*
 * Carries one task Id for a cancellation event and converts it to and from Play JSON and BSON
 * Documents. JSON and BSON both use the single "taskId" key, so each format round-trips through
 * its own pair of methods.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json.JsObject

import play.api.libs.json.JsResult
import play.api.libs.json.JsPath
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.libs.json.Json

object TaskPendingCancelled extends JsonReader[TaskPendingCancelled] with DocumentReader[TaskPendingCancelled] {

	implicit val jsonWrites = new Writes[TaskPendingCancelled] {
		override def writes(me: TaskPendingCancelled): JsObject = Json.obj(
			"taskId" -> Json.toJson(me.taskId)
		)
	}

	/**
	 * Returns a JsError rather than throwing when "taskId" is missing or cannot be read as an Id.
	 */
	def fromJson(json: JsObject): JsResult[TaskPendingCancelled] = json.validate[TaskPendingCancelled]

	implicit val jsonReads: Reads[TaskPendingCancelled] = {
		(JsPath \ "taskId").read[Id].map(TaskPendingCancelled(_))
	}

	override def fromDocument(document: Document): TaskPendingCancelled = new TaskPendingCancelled(new DocumentWrapper(document))
}

/**
  * Event raised when a pending task is cancelled.
  */
case class TaskPendingCancelled(
	val taskId: Id
) extends ValeyStreamEvent with TaskEventTag {

	/**
	 * The cast holds because the companion's implicit Writes always builds a JsObject.
	 */
	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	/**
	 * A null taskId prints as "taskId=null" instead of failing on toString().
	 */
	override def toString(): String = s"TaskPendingCancelled(${(if(taskId == null) "taskId=null" else "taskId=" + taskId.toString())})"

	override def resolve = this

	def toDocument: Document = {
		val ret: Document = new Document()
		val wrapper: DocumentWrapper = new DocumentWrapper(ret)
		// Writes the key that the auxiliary constructor reads back in fromDocument.
		wrapper.putId("taskId", this.taskId)
		ret
	}
	def this(wrapper: DocumentWrapper) = {
		this(
			taskId = wrapper.getId("taskId")
		)
	}
}
