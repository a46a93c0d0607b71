/*
 * Records a task's priority moving from one integer to another within a flow, optionally naming
 * who changed it. The event converts both ways between Play JSON, through the companion's implicit
 * Writes and Reads, and a BSON Document, through DocumentWrapper, using the same five keys in each
 * form.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class TaskPriorityChanged(    
  flowId: Id,
  taskId: Id,
  from: Int,
  to: Int,
  whoDidIt: Option[String] = None) extends ValeyStreamEvent with TaskEventTag {      
  import TaskPriorityChanged._
  
  /**
   * Uses the companion's implicit jsonWrites, brought in by the import above; the cast holds
   * because those writes build a JsObject.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]
  
  /**
   * Each reference field is null-checked, so an instance holding nulls prints "null" instead of
   * throwing.
   */
  override def toString = "TaskPriorityChanged(" +      
    "flowId=" + (if (flowId == null) "null" else s"${flowId.toString}") + "," +
    "taskId=" + (if (taskId == null) "null" else s"${taskId.toString}") + "," +
    s"from=$from," + 
    s"to=$to," + 
    "whoDidIt=" + (if (whoDidIt == null) "null" else s"${whoDidIt.toString}") + ")"
  
  override def resolve = this
  
  def this(wrapper: DocumentWrapper) = {
      this(      
      wrapper.getId("flowId"),
      wrapper.getId("taskId"),
      wrapper.getInt("from"),
      wrapper.getInt("to"),
      wrapper.getStringOption("whoDidIt")
    )
  }
      
  def toDocument : Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putInt("from", from)
    wrapper.putInt("to", to)
    wrapper.putStringOption("whoDidIt", whoDidIt)

    ret
  }
  
          
}

object TaskPriorityChanged extends JsonReader[TaskPriorityChanged] with DocumentReader[TaskPriorityChanged] {

    
  implicit val jsonWrites = new Writes[TaskPriorityChanged] {
    def writes(me: TaskPriorityChanged): JsObject = {
      Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "from" -> Json.toJson(me.from),
        "to" -> Json.toJson(me.to),
        "whoDidIt" -> Json.toJson(me.whoDidIt)
      )
    }
  }
  
  /**
   * jsonReads is defined below, but it is only used when this method runs, after the object is
   * initialised.
   */
  def fromJson (json: JsObject): JsResult[TaskPriorityChanged] =  json.validate(jsonReads)
   
  implicit val jsonReads: Reads[TaskPriorityChanged] = {
    (
      (JsPath \ "flowId").read(IdReads) and
      (JsPath \ "taskId").read(IdReads) and
      (JsPath \ "from").read(IntReads) and
      (JsPath \ "to").read(IntReads) and
      (JsPath \ "whoDidIt").readNullable[String]
    )(TaskPriorityChanged.apply _)  
  }
  
  def fromDocument(document: Document) : TaskPriorityChanged = new TaskPriorityChanged(new DocumentWrapper(document))
  
                       
}
