package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

// Smile imports
import com.iteration3.smile._
import com.iteration3.smile.mongo._

object ForceFireConnectorRequested extends JsonReader[ForceFireConnectorRequested] with DocumentReader[ForceFireConnectorRequested] {
    implicit val jsonWrites: Writes[ForceFireConnectorRequested] = new Writes[ForceFireConnectorRequested] {
        def writes(me: ForceFireConnectorRequested) = Json.obj(
            "flowId" -> Json.toJson(me.flowId),
            "connectorName" -> Json.toJson(me.connectorName)
        )
    }

    def fromJson(json: JsObject): JsResult[ForceFireConnectorRequested] = {
        // validate resolves the implicit jsonReads declared below; because this is a def, that val
        // is initialized before any call reaches it.
        json.validate[ForceFireConnectorRequested]
    }

    /**
     * The reads are combined with "and" and fed to the case-class apply, so the result is an
     * instance only when both fields parse.
     */
    implicit val jsonReads: Reads[ForceFireConnectorRequested] = (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "connectorName").read[String]
    )(ForceFireConnectorRequested.apply _)

    def fromDocument(document: Document): ForceFireConnectorRequested = {
        new ForceFireConnectorRequested(new DocumentWrapper(document))
    }
}

case class ForceFireConnectorRequested (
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
        // The writer is passed explicitly, and the cast to JsObject holds because it always emits
        // an object.
        Json.toJson(this)(ForceFireConnectorRequested.jsonWrites).asInstanceOf[JsObject]
    }

    override def toString(): String = {
        // Each field is checked for null before toString is called on it, so a partly built event
        // still prints.
        s"ForceFireConnectorRequested(${if (flowId != null) "flowId=" + flowId.toString else "flowId=" + "null"},"  +
            s"${if (connectorName != null) "connectorName=" + connectorName.toString else "connectorName=" + "null"})"
    }

    /**
     * resolve returns the event unchanged.
     */
    override def resolve : ForceFireConnectorRequested = this

    def toDocument : Document = {
        val ret: Document = new Document
        val wrapper: DocumentWrapper = new DocumentWrapper(ret)
        wrapper.putId("flowId", flowId)
        wrapper.putString("connectorName", connectorName)
        return ret
    }
}
