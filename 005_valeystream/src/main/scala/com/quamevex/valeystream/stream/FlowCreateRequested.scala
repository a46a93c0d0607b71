/*
 * Serializes and rebuilds one flow-creation event on the valey stream as JSON or as a BSON
 * Document. The case class writes itself through the companion's Writes and through
 * DocumentWrapper, while the companion reads it back through its Reads and through the auxiliary
 * constructor. Both formats use the same nine field names, so a value written in one format is
 * read back by the same format's reader.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document

import play.api.libs.json._
import play.api.libs.functional.syntax._

/*
	messages on the valey stream
*/
case class FlowCreateRequested (
	override val flowId: Id,
	teamCode: Option[String] = None,
	fqFlowName: String,
	netName: Option[String] = None,
	priority: Int,
	documentData: String,
	parentTaskId: Option[Id] = None,
	source: Option[String] = None,
	whoCreated: Option[String] = None
) extends ValeyStreamEvent with FlowEventTag {
	/**
	 * Uses the companion's implicit jsonWrites; the cast holds because that Writes builds a
	 * JsObject.
	 */
	def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

	override def toString:String =
		// Checks each reference field for null so printing never dereferences a null; priority is
		// an Int and needs no check.
		s"FlowCreateRequested(${if (flowId == null) "flowId=null" else "flowId="+flowId.toString},${if (teamCode == null) "teamCode=null" else "teamCode="+teamCode.toString},${if (fqFlowName == null) "fqFlowName=null" else "fqFlowName="+fqFlowName.toString},${if (netName == null) "netName=null" else "netName="+netName.toString},priority=${priority.toString},${if (documentData == null) "documentData=null" else "documentData="+documentData.toString},${if (parentTaskId == null) "parentTaskId=null" else "parentTaskId="+parentTaskId.toString},${if (source == null) "source=null" else "source="+source.toString},${if (whoCreated == null) "whoCreated=null" else "whoCreated="+whoCreated.toString})"

	/**
	 * The event already is its own resolved form, so it returns itself.
	 */
	override def resolve: FlowCreateRequested = this

	/**
	 * Keys written here must match those read by the auxiliary constructor, or fromDocument would
	 * miss fields.
	 */
	def toDocument:Document = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)

		wrapper.putId("flowId", flowId)
		wrapper.putStringOption("teamCode", teamCode)
		wrapper.putString("fqFlowName", fqFlowName)
		wrapper.putStringOption("netName", netName)
		wrapper.putInt("priority", priority)
		wrapper.putString("documentData", documentData)
		wrapper.putIdOption("parentTaskId", parentTaskId)
		wrapper.putStringOption("source", source)
		wrapper.putStringOption("whoCreated", whoCreated)

		ret
	}

	// reads the fields back from a stored document
	def this(wrapper:DocumentWrapper) =
		// Arguments follow the primary constructor's parameter order; optional keys come back
		// through the Option getters.
		this (
			wrapper.getId("flowId"),
			wrapper.getStringOption("teamCode"),
			wrapper.getString("fqFlowName"),
			wrapper.getStringOption("netName"),
			wrapper.getInt("priority"),
			wrapper.getString("documentData"),
			wrapper.getIdOption("parentTaskId"),
			wrapper.getStringOption("source"),
			wrapper.getStringOption("whoCreated"))

}

object FlowCreateRequested extends JsonReader[FlowCreateRequested] with DocumentReader[FlowCreateRequested] {
	implicit val jsonWrites = new Writes[FlowCreateRequested] {
		def writes(me: FlowCreateRequested):JsObject = Json.obj(
			"flowId" -> me.flowId,
			"teamCode" -> me.teamCode,
			"fqFlowName" -> me.fqFlowName,
			"netName" -> me.netName,
			"priority" -> me.priority,
			"documentData" -> me.documentData,
			"parentTaskId" -> me.parentTaskId,
			"source" -> me.source,
			"whoCreated" -> me.whoCreated
		)
	}
	
	def fromJson(json:JsObject ):JsResult[FlowCreateRequested] = {
		json.validate[FlowCreateRequested]
	}
	
	/**
	 * read fails with a JsError when a required key is absent, while readNullable turns an absent
	 * or null key into None, so an object holding only flowId, fqFlowName, priority and
	 * documentData still validates. The reads must follow apply's parameter order.
	 */
	implicit val jsonReads: Reads[FlowCreateRequested] = (
			(JsPath \ "flowId").read[Id] and
			(JsPath \ "teamCode").readNullable[String] and
			(JsPath \ "fqFlowName").read[String] and
			(JsPath \ "netName").readNullable[String] and
			(JsPath \ "priority").read[Int] and
			(JsPath \ "documentData").read[String] and
			(JsPath \ "parentTaskId").readNullable[Id] and
			(JsPath \ "source").readNullable[String] and
			(JsPath \ "whoCreated").readNullable[String]
		)(FlowCreateRequested.apply _)

	/**
	 * Wraps the document and delegates to the auxiliary constructor.
	 */
	def fromDocument( document:Document ):FlowCreateRequested = {
		new FlowCreateRequested(new DocumentWrapper(document))
	}
}
