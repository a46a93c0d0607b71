package com.quamevex.valeystream.stream

import com.iteration3.smile.{Id, IdReads, IdWrites}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json.{JsObject, JsPath, Json, Reads, Writes}

case class TaskToBePulled ( flowId:Id, taskId:Id ) extends ValeyStreamEvent with TaskEventTag with TaskListenerEventTag with TaskStateChangedEventTag
{
  def this(wrapper:DocumentWrapper) = this( flowId = wrapper.getId("flowId"), taskId = wrapper.getId("taskId") )
  /**
   * The cast works because the implicit jsonWrites below returns a JsObject.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString(): String = s"TaskToBePulled(" +
                                    (if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}")  + "," +
                                    (if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}") + ")"
  /**
   * Returns the same instance; nothing is looked up or copied.
   */
  override def resolve: TaskToBePulled = this
  def toDocument: Document =
  {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    // These keys must match the ones the wrapper constructor reads, or fromDocument will not find
    // them.
    wrapper.putId("flowId",flowId)
    wrapper.putId("taskId",taskId)
    ret
  }
}

object TaskToBePulled extends com.iteration3.smile.JsonReader[TaskToBePulled] with com.iteration3.smile.DocumentReader[TaskToBePulled]
{
  implicit val jsonWrites = new Writes[TaskToBePulled] {
    def writes(me: TaskToBePulled): JsObject =
      Json.obj(    "flowId" -> Json.toJson(me.flowId)
        ,    "taskId" -> Json.toJson(me.taskId)
      )
  }
  def fromJson(json: JsObject) = json.validate[TaskToBePulled]
  import play.api.libs.functional.syntax._
  /**
   * The two path readers are joined with and, and both Ids go to apply by position, so their order
   * must match the case class fields.
   */
  implicit val jsonReads : Reads[TaskToBePulled] = (
      (JsPath \  "flowId").read[Id] and
      (JsPath \  "taskId").read[Id]
    )(TaskToBePulled.apply _)
  def fromDocument(document: Document): TaskToBePulled =
  {
    val wrapper = new DocumentWrapper(document)
    new TaskToBePulled(wrapper)
  }
}
