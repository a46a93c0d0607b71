package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._
import com.iteration3.smile._
import com.iteration3.smile.JsonReader
import com.iteration3.smile.DocumentReader
import com.iteration3.smile.mongo.DocumentWrapper
case class FlowPriorityChanged (
 	flowId: Id,
 	from: Int,
 	to: Int,
	whoDidIt: Option[String] = None
) extends ValeyStreamEvent with FlowEventTag {
	def toJson = Json.toJson(this).asInstanceOf[JsObject]
	/**
	 * Builds the event from a wrapped BSON document by field name; fromDocument wraps the raw
	 * document and calls this.
	 */
	def this(wrapper: DocumentWrapper) { this (
		flowId = wrapper.getId("flowId"),
		from = wrapper.getInt("from"),
		to = wrapper.getInt("to"),
		whoDidIt = wrapper.getStringOption("whoDidIt")
	)}
	override def toString():String = s"FlowPriorityChanged(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},from=${from.toString},to=${to.toString},${if (whoDidIt == null) "whoDidIt=null" else s"whoDidIt=${whoDidIt.toString}"})"
	override def resolve = this
	def toDocument: Document = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("flowId", flowId)
		wrapper.putInt("from", from)
		wrapper.putInt("to", to)
		wrapper.putStringOption("whoDidIt", whoDidIt)
		ret
	}
	
	}

object FlowPriorityChanged extends JsonReader[FlowPriorityChanged] with DocumentReader[FlowPriorityChanged] {
	implicit val jsonWrites = new Writes[FlowPriorityChanged] {
		def writes(me: FlowPriorityChanged): JsObject = Json.obj(
			"flowId" -> Json.toJson(me.flowId),
			"from" -> Json.toJson(me.from),
			"to" -> Json.toJson(me.to),
			"whoDidIt" -> Json.toJson(me.whoDidIt)
		)
	}
	/**
	 * Returns a JsResult, so a missing or mistyped flowId, from or to yields a JsError instead of
	 * throwing.
	 */
	def fromJson(json: JsObject) = json.validate[FlowPriorityChanged](jsonReads)
	implicit val jsonReads: Reads[FlowPriorityChanged] = (
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "from").read[Int] and
		(JsPath \ "to").read[Int] and
		(JsPath \ "whoDidIt").readNullable[String]
	)(FlowPriorityChanged.apply _)
	def fromDocument(document: Document): FlowPriorityChanged = new FlowPriorityChanged(new DocumentWrapper(document))
	
	}
