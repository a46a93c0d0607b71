package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax.toFunctionalBuilderOps
import play.api.libs.json.{JsObject, JsPath, JsResult, Json, Reads, Writes}

case class TaskDeallocated(
    flowId: Id,
    taskId: Id,
    fromUserName: String,
    whoDidItUserName: Option[String] = None
) extends ValeyStreamEvent with TaskEventTag with TaskStateChangedEventTag {
    def this(wrapper: DocumentWrapper) = {
        this(
            wrapper.getId("flowId"),
            wrapper.getId("taskId"),
            wrapper.getString("fromUserName"),
            wrapper.getStringOption("whoDidItUserName")
        )
    }

    /**
     * The cast holds because jsonWrites builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(TaskDeallocated.jsonWrites).asInstanceOf[JsObject]

    /**
     * Each field is checked for null and printed as "name=null" instead, so a partly built value
     * can still be printed.
     */
    override def toString(): String = s"""TaskDeallocated(${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString},${if (fromUserName == null) "fromUserName=null" else "fromUserName=" + fromUserName.toString},${if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString})"""
    override def resolve: TaskDeallocated = this
    def toDocument: Document = {
        val ret = new Document()
        val wrapper = new DocumentWrapper(ret)
        wrapper.putId("flowId", flowId)
        wrapper.putId("taskId", taskId)
        wrapper.putString("fromUserName", fromUserName)
        wrapper.putStringOption("whoDidItUserName", whoDidItUserName)
        ret
    }
}

object TaskDeallocated extends JsonReader[TaskDeallocated] with DocumentReader[TaskDeallocated] {
    implicit val jsonWrites = new Writes[TaskDeallocated] {
        def writes(me: TaskDeallocated): JsObject = Json.obj(
            "flowId" -> Json.toJson[Id](me.flowId),
            "taskId" -> Json.toJson[Id](me.taskId),
            "fromUserName" -> Json.toJson[String](me.fromUserName),
            "whoDidItUserName" -> Json.toJson[Option[String]](me.whoDidItUserName)
        )
    }

    def fromJson(json: JsObject): JsResult[TaskDeallocated] = json.validate[TaskDeallocated]
    /**
     * The four reads are combined in constructor parameter order, so apply gets flowId, taskId,
     * fromUserName and whoDidItUserName in that order; readNullable gives None when
     * whoDidItUserName is missing or null.
     */
    implicit val jsonReads: Reads[TaskDeallocated] = (
          (JsPath \ "flowId").read[Id](IdReads) and
          (JsPath \ "taskId").read[Id](IdReads) and
          (JsPath \ "fromUserName").read[String] and
          (JsPath \ "whoDidItUserName").readNullable[String]
        )(TaskDeallocated.apply _)

    def fromDocument(document: Document): TaskDeallocated = {
        new TaskDeallocated(
            new DocumentWrapper(document)
        )
    }
}
