package com.quamevex.valeystream.stream

import play.api.libs.json.Writes
import play.api.libs.json.JsObject
import play.api.libs.json.JsPath
import play.api.libs.json.Json
import play.api.libs.json.JsResult
import play.api.libs.json.Reads
import play.api.libs.functional.syntax._

import org.bson.Document

import com.iteration3.smile.Id
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites
import com.iteration3.smile.JsonReader
import com.iteration3.smile.DocumentReader
import com.iteration3.smile.mongo.DocumentWrapper

case class FlowTimeoutSatisfied(
		flowId : Id,
		state : String
	) extends ValeyStreamEvent with FlowEventTag {
	
	def this(wrapper : DocumentWrapper) = {
		this(wrapper.getId("flowId"), wrapper.getString("state"))
	}

	def toJson : JsObject = {
    // The implicit jsonWrites in the companion makes this compile; casting is sound since writes
    // returns Json.obj.
    Json.toJson(this).asInstanceOf[JsObject]
  }

	override def toString() : String = {
		"FlowTimeoutSatisfied(" +
			(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
			(if (state == null) "state=null" else "state=" + state.toString) + ")"
	}

	/**
	 * The event is already complete, so resolving returns the same instance.
	 */
	override def resolve = {
		this
	}

	def toDocument = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)

		wrapper.putId("flowId", flowId)
		wrapper.putString("state", state)

		ret
	}
}

object FlowTimeoutSatisfied extends JsonReader[FlowTimeoutSatisfied] with DocumentReader[FlowTimeoutSatisfied] {
	
	implicit val jsonWrites = new Writes[FlowTimeoutSatisfied] {
		def writes(me : FlowTimeoutSatisfied) = {
			Json.obj(
				"flowId" -> Json.toJson(me.flowId),
				"state" -> Json.toJson(me.state))
		}
	}

	def fromJson(json : JsObject) : JsResult[FlowTimeoutSatisfied] = {
		// Failures in either field come back as a JsError rather than an exception; jsonReads
		// below does the decoding.
		json.validate[FlowTimeoutSatisfied]
	}

implicit val jsonReads : Reads[FlowTimeoutSatisfied] = (
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "state").read[String])(FlowTimeoutSatisfied.apply _)

	def fromDocument(document : Document) = {
		new FlowTimeoutSatisfied(new DocumentWrapper(document))
	}
}
