/*
 * Represents a fired connector event for a flow, identified by flowId and connectorName, and
 * converts it to and from Play JSON and BSON documents. JSON goes through the companion's implicit
 * Writes and Reads, and BSON goes through DocumentWrapper under the same two keys.
 */
package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{JsonReader, DocumentReader}
import play.api.libs.functional.syntax._
import com.iteration3.smile.{Id, IdReads, IdWrites}

case class FlowConnectorFired(val flowId: Id, val connectorName: String) extends ValeyStreamEvent with FlowEventTag {

	def this(wrapper: DocumentWrapper) = this(
		wrapper.getId("flowId"),
		wrapper.getString("connectorName")
	)

	/**
	 * The cast cannot fail, because jsonWrites always builds a Json.obj.
	 */
	def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	/**
	 * Null fields print as "null" instead of throwing.
	 */
	override def toString(): String = "FlowConnectorFired(" + "flowId=" + (if (flowId == null) "null" else flowId.toString()) + "," + "connectorName=" + (if (connectorName == null) "null" else connectorName.toString()) + ")"

	override def resolve = this

	def toDocument: org.bson.Document = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("flowId", flowId)
		wrapper.putString("connectorName", connectorName)
		ret
	}


}

object FlowConnectorFired extends JsonReader[FlowConnectorFired] with DocumentReader[FlowConnectorFired] {
	/**
	 * A missing or mistyped key yields a JsError rather than an exception.
	 */
	def fromJson(json: JsObject) = json.validate[FlowConnectorFired]

	implicit val jsonWrites = new Writes[FlowConnectorFired] {
		def writes(me: FlowConnectorFired): JsObject = Json.obj(
			"flowId" -> Json.toJson[Id](me.flowId),
			"connectorName" -> Json.toJson[String](me.connectorName)
		)
	}

	/**
	 * The reads must stay in the order of apply's parameters, flowId then connectorName.
	 */
	implicit val jsonReads: Reads[FlowConnectorFired] = (
		(JsPath \ "flowId").read[Id] and
			(JsPath \ "connectorName").read[String]
		)(FlowConnectorFired.apply _)

	def fromDocument(document: org.bson.Document): FlowConnectorFired = new FlowConnectorFired(new DocumentWrapper(document))

}
