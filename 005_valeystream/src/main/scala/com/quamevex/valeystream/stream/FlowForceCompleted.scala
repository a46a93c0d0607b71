/*
 * Defines an event that carries a flow id and an optional comment, with the same tags as other
 * flow events but no task tag. The case class writes itself to JSON and to a BSON Document. The
 * companion object reads it back from either format. Reading a document goes through the
 * DocumentWrapper constructor, which pairs getStringOption with putStringOption for the comment.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import org.bson.Document

case class FlowForceCompleted(
	flowId: Id,
	comment: Option[String] = None
) extends ValeyStreamEvent
with FlowEventTag
with FlowListenerEventTag
with FlowStateChangedEventTag {

	// MongoDB constructor
	def this(wrapper: DocumentWrapper) = this(
		wrapper.getId("flowId"),
		wrapper.getStringOption("comment")
	)

	// JSON serialization
	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	// Pretty print, do not use standard toString
	override def toString: String = s"FlowForceCompleted(${
		if(flowId == null) "flowId=null" else s"flowId=${flowId.toString}"
	},${
		if(comment == null) "comment=null" else s"comment=${comment.toString}"
	})"

	// Validator
	override def resolve: FlowForceCompleted = this

	// MongoDB serialization
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)

		wrapper.putId("flowId", flowId)
		// The comment goes through the Option-aware put, so a None comment is handled by the
		// wrapper rather than passed in as a raw value.
		wrapper.putStringOption("comment", comment)

		ret
	}

}

object FlowForceCompleted extends JsonReader[FlowForceCompleted] with DocumentReader[FlowForceCompleted] {

	// JSON serialization and deserialization
	implicit val jsonWrites = new Writes[FlowForceCompleted] {
		// Play writes a None comment as JSON null, so FlowForceCompleted(id) becomes an object
		// with "comment": null.
		def writes(me: FlowForceCompleted): JsObject = Json.obj(
			"flowId" -> Json.toJson(me.flowId),
			"comment" -> Json.toJson(me.comment)
		)
	}

	/**
	 * readNullable turns a missing or null comment into None, so the null written above reads back
	 * as None and only flowId is required.
	 */
	implicit val jsonReads: Reads[FlowForceCompleted] = (
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "comment").readNullable[String]
	)(FlowForceCompleted.apply _)

	def fromJson(json: JsObject): JsResult[FlowForceCompleted] = json.validate[FlowForceCompleted]

	// MongoDB deserialization
	def fromDocument(document: Document): FlowForceCompleted =
		// This is the same constructor path used for every stored document, and the comment is
		// read as an Option.
		new FlowForceCompleted(new DocumentWrapper(document))

}
