package com.quamevex.valeystream.stream

import play.api.libs.json.{Writes, Json, Reads, JsPath}
import play.api.libs.functional.syntax._
import org.bson.Document
import com.iteration3.smile.{ Id, IdReads, IdWrites, JsonReader, DocumentReader }
import com.iteration3.smile.mongo.DocumentWrapper

object TaskRetryRequested extends JsonReader[TaskRetryRequested] with DocumentReader[TaskRetryRequested] {
    implicit val jsonWrites = new Writes[TaskRetryRequested] {
        def writes(me : TaskRetryRequested) = Json.obj(
            "taskId" -> me.taskId
        )
    }

    def fromJson(json : play.api.libs.json.JsObject) = json.validate[TaskRetryRequested](jsonReads)

    /**
     * With a single field there is nothing to join with `and`, so the one Reads[Id] is mapped
     * straight into the case class.
     */
    implicit val jsonReads: Reads[TaskRetryRequested] = (
        (JsPath \ "taskId").read[Id]
    ).map(TaskRetryRequested(_))

    def fromDocument(document : Document) = new TaskRetryRequested(new DocumentWrapper(document))
}

case class TaskRetryRequested (
    val taskId : Id
) extends ValeyStreamEvent with TaskEventTag {
    def this (wrapper : DocumentWrapper) =
        this(
            wrapper.getId("taskId")
        )

    def toJson = Json.toJson(this)(TaskRetryRequested.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    override def toString = s"TaskRetryRequested(${ (if (this.taskId == null) "taskId=null" else ("taskId=" + this.taskId.toString)) })"

    override def resolve = this

    /**
     * The key written here matches the one read by the auxiliary constructor, keeping the Document
     * round trip intact.
     */
    def toDocument = {
        val ret = new Document
        val wrapper = new DocumentWrapper(ret)
        wrapper.putId("taskId", this.taskId)

        ret
    }
}
