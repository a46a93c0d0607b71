package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import org.bson.Document

case class ChildFlowCompleted(
	flowId: Id,
	taskId: Id
) extends ValeyStreamEvent
with FlowEventTag
with TaskEventTag
with FlowListenerEventTag
with FlowStateChangedEventTag {

	// MongoDB constructor
	def this(wrapper: DocumentWrapper) = this(
		wrapper.getId("flowId"),
		wrapper.getId("taskId")
	)

	// JSON serialization
	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	// Pretty print, do not use standard toString
	override def toString: String = s"ChildFlowCompleted(${
		if(flowId == null) "flowId=null" else s"flowId=${flowId.toString}"
	},${
		if(taskId == null) "taskId=null" else s"taskId=${taskId.toString}"
	})"

	// Validator
	override def resolve: ChildFlowCompleted = this

	// MongoDB serialization
	def toDocument: Document = {
		// The ids are stored under the keys flowId and taskId, the same keys the DocumentWrapper
		// constructor reads back.
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)

		wrapper.putId("flowId", flowId)
		wrapper.putId("taskId", taskId)

		ret
	}

}

object ChildFlowCompleted extends JsonReader[ChildFlowCompleted] with DocumentReader[ChildFlowCompleted] {

	// JSON serialization and deserialization
	implicit val jsonWrites = new Writes[ChildFlowCompleted] {
		def writes(me: ChildFlowCompleted): JsObject = Json.obj(
			"flowId" -> Json.toJson(me.flowId),
			"taskId" -> Json.toJson(me.taskId)
		)
	}

	/**
	 * Both fields are required, so JSON missing either one yields a JsError rather than an
	 * instance.
	 */
	implicit val jsonReads: Reads[ChildFlowCompleted] = (
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "taskId").read[Id]
	)(ChildFlowCompleted.apply _)

	/**
	 * Failures are returned as JsError inside the JsResult, not thrown.
	 */
	def fromJson(json: JsObject): JsResult[ChildFlowCompleted] = json.validate[ChildFlowCompleted]

	// MongoDB deserialization
	def fromDocument(document: Document): ChildFlowCompleted =
		// Reading is delegated to the auxiliary constructor, which uses getId for each field.
		new ChildFlowCompleted(new DocumentWrapper(document))

}
