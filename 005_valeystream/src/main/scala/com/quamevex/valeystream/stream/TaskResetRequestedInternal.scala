package com.quamevex.valeystream.stream

import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile.mongo._
import com.iteration3.smile._
 

  

  case class TaskResetRequestedInternal (taskId: Id,sourceFlowId: Id)  extends ValeyStreamEvent  with TaskEventTag {
  def this(wrapper: DocumentWrapper) = this(wrapper.getId("taskId"),wrapper.getId("sourceFlowId")) 
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    // Checks each field for null so that a partly built event still prints, for example as
    // taskId=null.
    override def toString(): String = {
      "TaskResetRequestedInternal(" + (if(this.taskId == null) "taskId=null" else "taskId="+this.taskId.toString) + "," + (if(this.sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId="+this.sourceFlowId.toString) + ")"
    }
    override def resolve: TaskResetRequestedInternal = { this }
  
    // Builds a new Document on each call and fills it through a wrapper around it.
    def toDocument: Document = {
       val ret = new Document()
       val wrapper = new com.iteration3.smile.mongo.DocumentWrapper(ret)
       wrapper.putId("taskId",this.taskId)
      wrapper.putId("sourceFlowId",this.sourceFlowId)
       ret
    }
  
 }

  object TaskResetRequestedInternal  extends JsonReader[TaskResetRequestedInternal] with DocumentReader[TaskResetRequestedInternal] { 
      implicit val jsonWrites = new Writes[TaskResetRequestedInternal] {
         def writes(me: TaskResetRequestedInternal): JsObject = Json.obj(
    "taskId" -> Json.toJson(me.taskId)(IdWrites),
  "sourceFlowId" -> Json.toJson(me.sourceFlowId)(IdWrites)
         )
      }
      def fromJson(json:JsObject) : JsResult[TaskResetRequestedInternal] = {
        json.validate[TaskResetRequestedInternal](jsonReads)
      }
      implicit val jsonReads: Reads[TaskResetRequestedInternal] = (
    (JsPath \"taskId").read[Id](IdReads) and
  (JsPath \"sourceFlowId").read[Id](IdReads)
      )(TaskResetRequestedInternal.apply _)  

      /**
       * Returns the event directly, without the JsResult error reporting that fromJson has.
       */
      def fromDocument(document: Document) : TaskResetRequestedInternal = {
        new TaskResetRequestedInternal(new com.iteration3.smile.mongo.DocumentWrapper(document))
      }
  }
