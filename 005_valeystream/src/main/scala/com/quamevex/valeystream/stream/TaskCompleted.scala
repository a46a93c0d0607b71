package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._
import org.bson.Document
import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper

/** Fired when a task completes */
case class TaskCompleted(taskName : String, taskId : Id, flowId : Id) extends ValeyStreamEvent with FlowEventTag with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag {

 // Alternateive construtor - from DocumentWrapper
  def this(wrapper : DocumentWrapper) = 
    this(
      wrapper.getString("taskName"),
      wrapper.getId("taskId"),
      wrapper.getId("flowId")
    )

  def toJson : JsObject = {
    // The cast holds because the implicit jsonWrites in the companion always builds a JsObject.
    return Json.toJson(this).asInstanceOf[JsObject]
  }

  /**
   * Null fields print as "name=null" instead of throwing.
   */
  override def toString() : String =
    "TaskCompleted(" +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"

  override def resolve = this

  /**
  * Serialize this object into a BSON Document
  * @return Document representing this 
  */
  def toDocument : Document = {
    val ret = new Document
    // The wrapper writes into ret, so returning ret returns the filled document.
    val wrapper = new DocumentWrapper(ret)

    wrapper.putString("taskName", this.taskName);
    wrapper.putId("taskId", this.taskId);
    wrapper.putId("flowId", this.flowId);

    return ret;
  }
}

object TaskCompleted extends JsonReader[TaskCompleted] with DocumentReader[TaskCompleted] {

  /** Serialize this object into a JSON instance */
  implicit val jsonWrites = new Writes[TaskCompleted] {
    // These keys must match the paths in jsonReads, or JSON written here will not read back.
    def writes(me : TaskCompleted) : JsObject = Json.obj(
      "taskName" -> me.taskName,
      "taskId" -> me.taskId,
      "flowId" -> me.flowId
    )
  }

  /** Deserialize this type from JSON */
  override def fromJson(json : JsObject) : JsResult[TaskCompleted] = {
    json.validate[TaskCompleted]
  }

  // JSON deserialize helper
  implicit val jsonReads = (
      (JsPath \ "taskName").read[String] and
      (JsPath \ "taskId").read[Id] and 
      (JsPath \ "flowId").read[Id]
  )(TaskCompleted.apply _)

  /** 
  * Create type from a BSON Document
  * @return Instance of TaskCompleted
  */
  override def fromDocument(document : Document) : TaskCompleted = {
    return new TaskCompleted(new DocumentWrapper(document))
  }
}
