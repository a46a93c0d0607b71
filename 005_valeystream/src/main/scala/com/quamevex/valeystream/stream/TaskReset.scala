/*
 * Models a task reset event as two Ids, a task and a source flow, and converts it to JSON through
 * the companion's Writes and Reads, and to a BSON Document through DocumentWrapper. Both forms use
 * the keys taskId and sourceFlowId, so either form can be read back by fromJson or fromDocument.
 */
package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile.mongo._
import com.iteration3.smile._
 

  

  case class TaskReset (taskId: Id,sourceFlowId: Id)  extends ValeyStreamEvent  with TaskEventTag with TaskStateChangedEventTag {
  def this(wrapper: DocumentWrapper) = this(wrapper.getId("taskId"),wrapper.getId("sourceFlowId")) 
    // Finds the companion's implicit jsonWrites, and the cast holds because that Writes always
    // builds a Json.obj.
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = {
      "TaskReset(" + (if(this.taskId == null) "taskId=null" else "taskId="+this.taskId.toString) + "," + (if(this.sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId="+this.sourceFlowId.toString) + ")"
    }
    override def resolve: TaskReset = { this }
  
    def toDocument: Document = {
       val ret = new Document()
       val wrapper = new com.iteration3.smile.mongo.DocumentWrapper(ret)
       wrapper.putId("taskId",this.taskId)
      wrapper.putId("sourceFlowId",this.sourceFlowId)
       ret
    }
  
 }

  object TaskReset  extends JsonReader[TaskReset] with DocumentReader[TaskReset] { 
      implicit val jsonWrites = new Writes[TaskReset] {
         def writes(me: TaskReset): JsObject = Json.obj(
    "taskId" -> Json.toJson(me.taskId)(IdWrites),
  "sourceFlowId" -> Json.toJson(me.sourceFlowId)(IdWrites)
         )
      }
      def fromJson(json:JsObject) : JsResult[TaskReset] = {
        json.validate[TaskReset](jsonReads)
      }
      /**
       * A missing or non-Id field makes validate return a JsError instead of throwing.
       */
      implicit val jsonReads: Reads[TaskReset] = (
    (JsPath \"taskId").read[Id](IdReads) and
  (JsPath \"sourceFlowId").read[Id](IdReads)
      )(TaskReset.apply _)  

      def fromDocument(document: Document) : TaskReset = {
        new TaskReset(new com.iteration3.smile.mongo.DocumentWrapper(document))
      }
  }
