/*
 * Defines the TaskCancelled event, which records a cancelled task's name, its task, flow and
 * source ids, and an optional reason and canceller, and converts it to and from Play JSON and BSON
 * documents. The companion object holds the JSON Writes and Reads and the BSON entry point. The
 * case class builds BSON through DocumentWrapper and reads it back through its auxiliary
 * constructor, so both sides must use the same six keys.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.Id

object TaskCancelled extends JsonReader[TaskCancelled] with DocumentReader[TaskCancelled] {
	implicit val jsonWrites = new Writes[TaskCancelled] {
		// Always builds a JsObject, which is why toJson can cast the result of Json.toJson without
		// failing.
		def writes(me : TaskCancelled):JsObject = Json.obj(
			"taskName"	-> Json.toJson(me.taskName),
			"taskId"	-> Json.toJson(me.taskId),
			"flowId"	-> Json.toJson(me.flowId),
			"reason"	-> Json.toJson(me.reason),
			"whoDidIt"	-> Json.toJson(me.whoDidIt),
			"sourceId"	-> Json.toJson(me.sourceId)
		)
	}
	def fromJson(json:JsObject):JsResult[TaskCancelled] = json.validate[TaskCancelled]
	/**
	 * readNullable turns a missing or null reason or whoDidIt into None, while a missing taskName
	 * or id yields a JsError instead of an event.
	 */
	implicit val jsonReads : Reads[TaskCancelled] = (
		(JsPath \ "taskName").read[String] and
		(JsPath \ "taskId").read[Id] and
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "reason").readNullable[String] and
		(JsPath \ "whoDidIt").readNullable[String] and
		(JsPath \ "sourceId").read[Id]
	)(TaskCancelled.apply _)
	
	/**
	 * Wraps the raw document and hands it to the auxiliary constructor, which does the field
	 * reads.
	 */
	def fromDocument(document:org.bson.Document):TaskCancelled = new TaskCancelled(new DocumentWrapper(document))
}
/** 
 * A task was cancelled.
 * 
 * @param whoDidIt who cancelled the task, if known
 */
case class TaskCancelled (
	val taskName 	: String,
	val taskId		: Id,
	val flowId		: Id,
	val reason 		: Option[String] = None,
	val whoDidIt	: Option[String] = None,
	val sourceId	: Id
	) extends ValeyStreamEvent with FlowEventTag with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {
	
	//// serialize to json
	def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

	//// deserialize from bson
	def this(wrapper : DocumentWrapper) {
		this(
			wrapper.getString("taskName"),
			wrapper.getId("taskId"),
			wrapper.getId("flowId"),
			wrapper.getStringOption("reason"),
			wrapper.getStringOption("whoDidIt"),
			wrapper.getId("sourceId")
		)
	}
	/**
	 * Checks each field for null first, so an event built with a null field still prints as
	 * name=null instead of throwing.
	 */
	override def toString():String = s"TaskCancelled(${if (taskName==null) "taskName=null" else "taskName="+taskName.toString},${if (taskId==null) "taskId=null" else "taskId="+taskId.toString},${if (flowId==null) "flowId=null" else "flowId="+flowId.toString},${if (reason==null) "reason=null" else "reason="+reason.toString},${if (whoDidIt==null) "whoDidIt=null" else "whoDidIt="+whoDidIt.toString},${if (sourceId==null) "sourceId=null" else "sourceId="+sourceId.toString})"
	
	override def resolve = this

	//// serialize to bson
	def toDocument:org.bson.Document = {
		val ret = new org.bson.Document()
		// The wrapper writes into ret, so returning ret returns every field put below.
		val wrapper = new DocumentWrapper(ret)
		wrapper.putString("taskName", this.taskName)
		wrapper.putId("taskId", this.taskId)
		wrapper.putId("flowId", this.flowId)
		wrapper.putStringOption("reason", this.reason)
		wrapper.putStringOption("whoDidIt", this.whoDidIt)
		wrapper.putId("sourceId", this.sourceId)
		ret
	}
}
