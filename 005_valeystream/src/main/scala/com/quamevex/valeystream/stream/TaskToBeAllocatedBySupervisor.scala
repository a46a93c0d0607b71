/*
 * Holds an event tagged as a task event, a task-listener event and a task-state-change event,
 * carrying a flow id and a task id. It converts to and from JSON through the companion's Play
 * Writes and Reads, and to and from a BSON Document through DocumentWrapper. Both ids sit under
 * the keys "flowId" and "taskId" in each format, so the write and read sides must keep those keys
 * in step.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{ DocumentReader, Id, JsonReader }
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper

case class TaskToBeAllocatedBySupervisor(flowId: Id, taskId: Id) extends ValeyStreamEvent
    with TaskEventTag
    with TaskListenerEventTag
    with TaskStateChangedEventTag
{ self =>
    def this(wrapper: DocumentWrapper) = this(wrapper.getId("flowId"), wrapper.getId("taskId"))

    import play.api.libs.json._

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Prints a null field as "name=null" instead of calling toString on it, for example
     * TaskToBeAllocatedBySupervisor(flowId=null,taskId=...).
     */
    override def toString = "TaskToBeAllocatedBySupervisor(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +  "," + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
    override def resolve = self

    def toDocument: Document = {
        val ret = new Document()
        val wrapper = new DocumentWrapper(ret)
        wrapper.putId("flowId", flowId)
        wrapper.putId("taskId", taskId)
        ret
    }

}

object TaskToBeAllocatedBySupervisor extends JsonReader[TaskToBeAllocatedBySupervisor] with DocumentReader[TaskToBeAllocatedBySupervisor] {
    import play.api.libs.json._
    import play.api.libs.functional.syntax._
    import com.iteration3.smile.{ IdReads, IdWrites }

    implicit val jsonWrites = new Writes[TaskToBeAllocatedBySupervisor] {
        def writes(me: TaskToBeAllocatedBySupervisor) = Json.obj(
            "flowId" -> me.flowId,
            "taskId" -> me.taskId
        )
    }
    /**
     * Returns a JsResult instead of throwing, and it is a JsError when either key is missing or
     * can't be read as an Id.
     */
    def fromJson(json: JsObject) = json.validate[TaskToBeAllocatedBySupervisor]

    implicit val jsonReads: Reads[TaskToBeAllocatedBySupervisor] = (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "taskId").read[Id]
    )(apply _)

    def fromDocument(document: Document): TaskToBeAllocatedBySupervisor = {
        new TaskToBeAllocatedBySupervisor(new DocumentWrapper(document))
    }
}
