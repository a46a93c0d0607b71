package com.quamevex.valeystream.stream

import com.iteration3.smile.{Id, DocumentReader, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class TaskAlreadyTerminated(taskId : Id, flowId : Id) extends ValeyStreamEvent with TaskEventTag {
    def this(wrapper : DocumentWrapper) = this(
        wrapper.getId("taskId"),
        wrapper.getId("flowId")
        )

  def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * Prints each field as name=value, for example TaskAlreadyTerminated(taskId=a,flowId=b), with
   * null written for an absent Id.
   */
  override def toString() : String = {
      val ab = new java.lang.StringBuilder("TaskAlreadyTerminated(")
      if (taskId == null)
          ab.append("taskId=null")
      else
          ab.append("taskId=").append(taskId.toString)
      ab.append(',')
      if (flowId == null)
          ab.append("flowId=null")
      else
          ab.append("flowId=").append(flowId.toString)
      ab.append(')')
      ab.toString
  }

  override def resolve : TaskAlreadyTerminated = this

  def toDocument : Document = {
      val ret = new Document()
      val wrapper = new DocumentWrapper(ret)
      wrapper.putId("taskId", taskId)
      wrapper.putId("flowId", flowId)
      ret
  }
}


object TaskAlreadyTerminated extends JsonReader[TaskAlreadyTerminated] with DocumentReader[TaskAlreadyTerminated] {
    import com.iteration3.smile.IdReads
    import com.iteration3.smile.IdWrites

    implicit val jsonWrites = new Writes[TaskAlreadyTerminated]{
      def writes(me : TaskAlreadyTerminated) : JsObject = Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "flowId" -> Json.toJson(me.flowId)
          )
    }

    def fromJson(json : JsObject) : JsResult[TaskAlreadyTerminated] = {
      json.validate[TaskAlreadyTerminated]
    }

    /**
     * Both keys are required, and a missing or unreadable one yields a JsError for its path. Reads
     * run taskId then flowId to match apply's parameter order; since both are Id, swapping them
     * would compile but exchange the values.
     */
    implicit val jsonReads: Reads[TaskAlreadyTerminated] = (
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "flowId").read[Id]
    )(TaskAlreadyTerminated.apply _)

    def fromDocument(document : Document) : TaskAlreadyTerminated = new TaskAlreadyTerminated(new DocumentWrapper(document))
}
