package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

// Smile imports
import com.iteration3.smile._
import com.iteration3.smile.mongo._

object FireConnectorRequested extends JsonReader[FireConnectorRequested] with DocumentReader[FireConnectorRequested] {
    implicit val jsonWrites: Writes[FireConnectorRequested] = new Writes[FireConnectorRequested] {
        def writes(me: FireConnectorRequested) = Json.obj(
            "flowId" -> Json.toJson(me.flowId),
            "connectorName" -> Json.toJson(me.connectorName)
        )
    }

    def fromJson(json: JsObject): JsResult[FireConnectorRequested] = {
        // fromJson is a def, so jsonReads, though declared below it, is already initialized by the
        // time it runs.
        json.validate[FireConnectorRequested]
    }

    /**
     * Both paths are required: a missing key or a value of the wrong type makes validate return a
     * JsError rather than an instance.
     */
    implicit val jsonReads: Reads[FireConnectorRequested] = (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "connectorName").read[String]
    )(FireConnectorRequested.apply _)

    def fromDocument(document: Document): FireConnectorRequested = {
        new FireConnectorRequested(new DocumentWrapper(document))
    }
}

case class FireConnectorRequested (
    val flowId: Id,
    val connectorName: String
) extends ValeyStreamEvent with FlowEventTag {
    def this(wrapper: DocumentWrapper) = {
        this (
            wrapper.getId("flowId"),
            wrapper.getString("connectorName")
        )
    }

    def toJson: JsObject = {
        // Json.toJson yields a JsValue, and the cast holds because jsonWrites always builds a
        // Json.obj.
        Json.toJson(this)(FireConnectorRequested.jsonWrites).asInstanceOf[JsObject]
    }

    override def toString(): String = {
        // Null fields print as "null" instead of throwing, e.g. a null flowId with connectorName
        // "a" gives "FireConnectorRequested(flowId=null,connectorName=a)".
        s"FireConnectorRequested(${if (flowId != null) "flowId=" + flowId.toString else "flowId=" + "null"},"  +
            s"${if (connectorName != null) "connectorName=" + connectorName.toString else "connectorName=" + "null"})"
    }

    override def resolve : FireConnectorRequested = this

    def toDocument : Document = {
        // The wrapper writes into the fresh Document, which is returned directly.
        val ret: Document = new Document
        val wrapper: DocumentWrapper = new DocumentWrapper(ret)
        wrapper.putId("flowId", flowId)
        wrapper.putString("connectorName", connectorName)
        return ret
    }
}
