package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.`package`._
import com.iteration3.smile.{IdReads, IdWrites}

case class TaskTagValueRemoved(val flowId: Id,val taskId: Id,val key: String,val value: String) extends ValeyStreamEvent with TaskEventTag {
	import TaskTagValueRemoved._
	def this(wrapper: DocumentWrapper) = this(wrapper.getId("flowId"),wrapper.getId("taskId"),wrapper.getString("key"),wrapper.getString("value"))

	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
	override def toString: String = s"TaskTagValueRemoved(${ if(flowId != null) "flowId=" + flowId.toString else "flowId=null" },${ if(taskId != null) "taskId=" + taskId.toString else "taskId=null" },${ if(key != null) "key=" + key.toString else "key=null" },${ if(value != null) "value=" + value.toString else "value=null" })"
	override def resolve = this

	def toDocument: org.bson.Document = {
		val ret = new org.bson.Document
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("flowId", flowId)
		wrapper.putId("taskId", taskId)
		wrapper.putString("key", key)
		wrapper.putString("value", value)
		return ret
	}
}
object TaskTagValueRemoved extends JsonReader[TaskTagValueRemoved] with DocumentReader[TaskTagValueRemoved] {

	implicit val jsonWrites = new Writes[TaskTagValueRemoved] {
		def writes(me: TaskTagValueRemoved): JsObject = Json.obj({ "flowId" -> Json.toJson(me.flowId) },{ "taskId" -> Json.toJson(me.taskId) },{ "key" -> Json.toJson(me.key) },{ "value" -> Json.toJson(me.value) })
	}
	def fromJson(json: JsObject): JsResult[TaskTagValueRemoved] = json.validate[TaskTagValueRemoved]
	/**
	 * If any of the four keys is missing or has the wrong type, validation yields a JsError rather
	 * than throwing.
	 */
	implicit val jsonReads: Reads[TaskTagValueRemoved] = (
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "taskId").read[Id] and
		(JsPath \ "key").read[String] and
		(JsPath \ "value").read[String]
	)(TaskTagValueRemoved.apply _)

	def fromDocument(document: org.bson.Document): TaskTagValueRemoved = new TaskTagValueRemoved(new DocumentWrapper(document))
}
