package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo._
import com.iteration3.smile.{DocumentReader, Id, JsonReader}
import org.bson.Document
import play.api.libs.json._

case class FlowPriorityChangeRequested(flowId: Id, priority: Int, whoDidIt: Option[String] = None) extends ValeyStreamEvent with FlowEventTag {

    // note alternate constructor for pulling things out of a MongoDB document
    def this(wrapper: DocumentWrapper) = this(
        wrapper.getId("flowId"),
        wrapper.getInt("priority"),
        wrapper.getStringOption("whoDidIt")
    )

    /**
     * The cast holds because the companion's jsonWrites always builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /** flat toString */
    override def toString(): String = {
        "FlowPriorityChangeRequested(" +
            (if (this.flowId == null) "flowId=null" else "flowId=" + this.flowId.toString) + "," +
            ("priority=" + this.priority.toString) + "," +
            (if (this.whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + this.whoDidIt.toString) +
            ")"
    }

    override def resolve: FlowPriorityChangeRequested = this

    /** return a Document */
    def toDocument: Document = {
        // The wrapper writes straight into ret, so returning ret hands back the filled document.
        val ret = new Document
        val wrapper = new DocumentWrapper(ret)
        // These keys must match the ones the DocumentWrapper constructor reads, or fromDocument
        // will not round-trip what is written here.
        wrapper.putId("flowId", this.flowId)
        wrapper.putInt("priority", this.priority)
        wrapper.putStringOption("whoDidIt", this.whoDidIt)
        ret
    }

}

/**
  * JSON reads / writes and creation from a JsObject
  */
object FlowPriorityChangeRequested extends JsonReader[FlowPriorityChangeRequested] with DocumentReader[FlowPriorityChangeRequested] {

    import com.iteration3.smile._
    import play.api.libs.functional.syntax._

    /** Writes[FlowPriorityChangeRequested] for JSON conversion */
    implicit val jsonWrites: Writes[FlowPriorityChangeRequested] = new Writes[FlowPriorityChangeRequested] {
        /**
          * Convert the object into a JsObject.
          *
          * @return a JsObject view of the FlowPriorityChangeRequested
          */
        override def writes(me: FlowPriorityChangeRequested): JsObject = Json.obj(
            "flowId" -> me.flowId,
            "priority" -> me.priority,
            "whoDidIt" -> me.whoDidIt
        )
    }

    /**
     * Fails with a JsResult error rather than throwing when flowId or priority is missing or
     * mistyped; a missing or null whoDidIt becomes None.
     */
    def fromJson(json: JsObject): JsResult[FlowPriorityChangeRequested] = json.validate[FlowPriorityChangeRequested]

    /** Reads[FlowPriorityChangeRequested]for JSON conversion */
    implicit val jsonReads: Reads[FlowPriorityChangeRequested] = (
        (JsPath \ "flowId").read[Id] and
            (JsPath \ "priority").read[Int] and
            (JsPath \ "whoDidIt").readNullable[String]
        )(FlowPriorityChangeRequested.apply _)

    // ----------------------------------------------------------------------------------------

    /** Create a FlowPriorityChangeRequested from a MongoDB Document.
      *
      * @param document The MongoDB Document
      * @return a FlowPriorityChangeRequested created from the document properties
      */
    def fromDocument(document: Document): FlowPriorityChangeRequested = new FlowPriorityChangeRequested(new DocumentWrapper(document))

}
