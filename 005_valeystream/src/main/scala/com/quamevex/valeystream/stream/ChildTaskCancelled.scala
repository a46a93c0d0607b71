/*
 * An immutable event recording that a child task of a parent task was cancelled within a flow,
 * with an optional reason and actor plus a source id. It converts to and from a BSON Document
 * through DocumentWrapper and to and from Play JSON through the companion's Writes and Reads,
 * using the same six field names in both forms. resolve simply returns the instance.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ChildTaskCancelled(
	flowId: Id,
	taskId: Id,
	parentTaskId: Id,
	reason: Option[String] = None,
	whoDidIt: Option[String] = None,
	sourceId: Id
) extends ValeyStreamEvent with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {
	def this(wrapper: DocumentWrapper) =
		this(
			wrapper.getId("flowId"),
			wrapper.getId("taskId"),
			wrapper.getId("parentTaskId"),
			wrapper.getStringOption("reason"),
			wrapper.getStringOption("whoDidIt"),
			wrapper.getId("sourceId")
		)

	/**
	 * The cast holds because jsonWrites builds its result with Json.obj.
	 */
	def toJson: JsObject = Json.toJson(this)(ChildTaskCancelled.jsonWrites).asInstanceOf[JsObject]

	/**
	 * Each field is null-checked so a null Id or Option prints as name=null rather than throwing.
	 */
	override def toString(): String = s"ChildTaskCancelled(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"},${if (parentTaskId == null) "parentTaskId=null" else s"parentTaskId=${parentTaskId.toString}"},${if (reason == null) "reason=null" else s"reason=${reason.toString}"},${if (whoDidIt == null) "whoDidIt=null" else s"whoDidIt=${whoDidIt.toString}"},${if (sourceId == null) "sourceId=null" else s"sourceId=${sourceId.toString}"})"

	override def resolve: ChildTaskCancelled = this

	def toDocument: Document = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("flowId", flowId)
		wrapper.putId("taskId", taskId)
		wrapper.putId("parentTaskId", parentTaskId)
		wrapper.putStringOption("reason", reason)
		wrapper.putStringOption("whoDidIt", whoDidIt)
		wrapper.putId("sourceId", sourceId)
		ret
	}
}
object ChildTaskCancelled extends JsonReader[ChildTaskCancelled] with DocumentReader[ChildTaskCancelled] {
	implicit val jsonWrites = new Writes[ChildTaskCancelled] {
		// A None option is written as JSON null, which readNullable in jsonReads turns back into
		// None.
		def writes(me: ChildTaskCancelled): JsObject = Json.obj(
			"flowId" -> Json.toJson(me.flowId)(IdWrites),
			"taskId" -> Json.toJson(me.taskId)(IdWrites),
			"parentTaskId" -> Json.toJson(me.parentTaskId)(IdWrites),
			"reason" -> Json.toJson(me.reason),
			"whoDidIt" -> Json.toJson(me.whoDidIt),
			"sourceId" -> Json.toJson(me.sourceId)(IdWrites)
		)
	}
	def fromJson(json: JsObject): JsResult[ChildTaskCancelled] = json.validate[ChildTaskCancelled](jsonReads)
	/**
	 * Fields are combined in the case-class order that apply expects; a missing or invalid Id
	 * yields a JsError for that path.
	 */
	implicit val jsonReads: Reads[ChildTaskCancelled] = (
		(JsPath \ "flowId").read(IdReads) and
		(JsPath \ "taskId").read(IdReads) and
		(JsPath \ "parentTaskId").read(IdReads) and
		(JsPath \ "reason").readNullable[String] and
		(JsPath \ "whoDidIt").readNullable[String] and
		(JsPath \ "sourceId").read(IdReads)
	)(ChildTaskCancelled.apply _)

	def fromDocument(document: Document): ChildTaskCancelled = {
		new ChildTaskCancelled(new DocumentWrapper(document))
	}
}
