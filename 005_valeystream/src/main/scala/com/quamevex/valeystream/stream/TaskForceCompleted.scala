package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile._

case class TaskForceCompleted(val taskName: String, val taskId: Id, val flowId: Id, val comment: Option[String] = None) extends ValeyStreamEvent with FlowEventTag with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {

    def this(wrapper: DocumentWrapper) = {
        this(wrapper.getString("taskName"), 
             wrapper.getId("taskId"), 
             wrapper.getId("flowId"), 
             wrapper.getStringOption("comment"))
    }

    /**
     * The cast cannot fail, because jsonWrites.writes always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this)(TaskForceCompleted.jsonWrites).asInstanceOf[JsObject]

    override def toString():String = {
        // Each field is null-checked so a partly built instance still prints; comment shows as
        // Some(...) or None.
        var ret = "TaskForceCompleted("
        ret += (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + ","
        ret += (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ","
        ret += (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ","
        ret += (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"
        return ret
    }

    /**
     * The event has no references to resolve, so it returns itself.
     */
    override def resolve = this
  
    def toDocument: Document = {
    	val ret = new Document
    	val wrapper = new DocumentWrapper(ret)
    	wrapper.putString("taskName", taskName)
    	wrapper.putId("taskId", taskId)
    	wrapper.putId("flowId", flowId)
    	wrapper.putStringOption("comment", comment)
    	return ret
    }

  }

object TaskForceCompleted extends JsonReader[TaskForceCompleted] with DocumentReader[TaskForceCompleted] {

    // Json
    implicit val jsonWrites = new Writes[TaskForceCompleted] {

        def writes(me: TaskForceCompleted): JsObject = {
            Json.obj(
      			"taskName" -> me.taskName,
      			"taskId" -> me.taskId,
      			"flowId" -> me.flowId,
      			"comment" -> me.comment)
        }
    }

    /**
     * Uses the implicit jsonReads below and returns a JsError for failed paths rather than
     * throwing.
     */
    def fromJson(json: JsObject): JsResult[TaskForceCompleted] = {
        json.validate[TaskForceCompleted]
    }

    /**
     * readNullable treats a missing or null comment as None, while the other three fields are
     * required.
     */
    implicit val jsonReads: Reads[TaskForceCompleted] = (
        (JsPath \ "taskName").read[String] and
        (JsPath \ "taskId").read[Id] and
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "comment").readNullable[String])(TaskForceCompleted.apply _)

    // Document
    def fromDocument(document: Document): TaskForceCompleted = {
        new TaskForceCompleted(new DocumentWrapper(document))
    }
}
