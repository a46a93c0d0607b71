/*
 * Represents an event that pairs a task id with an output string, and converts it to and from Play
 * JSON objects and BSON Documents. The companion supplies the JSON Writes and Reads and the two
 * factory methods. fromDocument wraps the Document and goes through the auxiliary constructor.
 * Both formats use the keys "taskId" and "output".
 */
package com.quamevex.valeystream.stream

import play.api.libs.json.{Writes, Json, Reads, JsPath}
import play.api.libs.functional.syntax._
import org.bson.Document
import com.iteration3.smile.{ Id, IdReads, IdWrites, JsonReader, DocumentReader }
import com.iteration3.smile.mongo.DocumentWrapper

object TaskOutputSaved extends JsonReader[TaskOutputSaved] with DocumentReader[TaskOutputSaved] {
    implicit val jsonWrites = new Writes[TaskOutputSaved] {
        def writes(me : TaskOutputSaved) = Json.obj(
            "taskId" -> me.taskId,
            "output" -> me.output
        )
    }

    /**
     * Returns a JsResult, so a missing or mistyped "taskId" or "output" gives a JsError rather
     * than an exception.
     */
    def fromJson(json : play.api.libs.json.JsObject) = json.validate[TaskOutputSaved](jsonReads)

    implicit val jsonReads: Reads[TaskOutputSaved] = (
        (JsPath \ "taskId").read[Id] and
        (JsPath \ "output").read[String]
    )(TaskOutputSaved.apply _)

    def fromDocument(document : Document) = new TaskOutputSaved(new DocumentWrapper(document))
}

case class TaskOutputSaved (
    val taskId : Id,
    val output : String
) extends ValeyStreamEvent with TaskEventTag {
    def this (wrapper : DocumentWrapper) =
        this(
            wrapper.getId("taskId"),
            wrapper.getString("output")
        )

    def toJson = Json.toJson(this)(TaskOutputSaved.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * Null fields print as, for example, "taskId=null" instead of throwing on toString.
     */
    override def toString = s"TaskOutputSaved(${ (if (this.taskId == null) "taskId=null" else ("taskId=" + this.taskId.toString)) },${ (if (this.output == null) "output=null" else ("output=" + this.output.toString)) })"

    override def resolve = this

    def toDocument = {
        val ret = new Document
        val wrapper = new DocumentWrapper(ret)
        wrapper.putId("taskId", this.taskId)
        wrapper.putString("output", this.output)

        ret
    }
}
