/*
 * Represents a cancelled task in a flow as an event holding a flow id and task name, and converts
 * it to and from JSON and BSON documents. JSON goes through the companion's Writes and Reads, and
 * documents through DocumentWrapper; both use the keys flowId and taskName.
 */
package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import org.bson._
import com.iteration3.smile.mongo._

case class BBTaskCancelledRecorded (
      flowId: Id, 
      taskName: String)
    extends ValeyStreamEvent with FlowEventTag {
    /**
     * Uses the companion's implicit jsonWrites; the cast holds because that writer builds a
     * Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * Null fields print as "null" instead of throwing on toString.
     */
    override def toString(): String = "BBTaskCancelledRecorded(" +
        (if (flowId eq null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (taskName eq null) "taskName=null" else "taskName=" + taskName.toString) + ")"

    override def resolve = this

	def this (wrapper: DocumentWrapper) = this(

		flowId = wrapper.getId("flowId"),
		taskName = wrapper.getString("taskName")
	)
	
	def toDocument = {
	    val ret = new Document
	    val wrapper = new DocumentWrapper(ret)
	    	    		wrapper.putId("flowId", this.flowId)
    		wrapper.putString("taskName", this.taskName)
    ret
	}

}
object BBTaskCancelledRecorded extends JsonReader[BBTaskCancelledRecorded] with DocumentReader[BBTaskCancelledRecorded] {
    implicit val jsonWrites = new Writes[BBTaskCancelledRecorded]{
        def writes(me: BBTaskCancelledRecorded) = Json.obj(
            "flowId" -> Json.toJson(me.flowId),
            "taskName" -> Json.toJson(me.taskName)
        )
    }
    def fromJson(json: play.api.libs.json.JsObject): play.api.libs.json.JsResult[BBTaskCancelledRecorded] = {
        json.validate[BBTaskCancelledRecorded]
    }
    /**
     * A missing or mistyped key makes fromJson return a JsError instead of throwing.
     */
    implicit val jsonReads: Reads[BBTaskCancelledRecorded] = (
		(JsPath \ "flowId").read[Id] and 
		(JsPath \ "taskName").read[String] 
		)(BBTaskCancelledRecorded.apply _)
	
	def fromDocument(document: Document): BBTaskCancelledRecorded = {
	    new BBTaskCancelledRecorded(new DocumentWrapper(document))
	}

}
