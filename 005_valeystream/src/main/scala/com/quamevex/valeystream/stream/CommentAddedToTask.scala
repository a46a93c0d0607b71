package com.quamevex.valeystream.stream

import org.bson.Document
import com.iteration3.smile.Id
import com.iteration3.smile.mongo.DocumentWrapper
import play.api.libs.json.Json
import play.api.libs.json.JsObject
import play.api.libs.json.JsResult
import play.api.libs.json.Writes
import com.iteration3.smile.IdWrites
import com.iteration3.smile.JsonReader
import play.api.libs.json.Reads
import play.api.libs.json.JsPath
import play.api.libs.functional.syntax._
import com.iteration3.smile.DocumentReader
import com.iteration3.smile.IdReads

object CommentAddedToTask extends JsonReader[CommentAddedToTask] with DocumentReader[CommentAddedToTask]{
  /**
   * Delegates to jsonReads below, so a missing or mistyped key yields a JsError rather than an
   * exception.
   */
  def fromJson(json:JsObject):JsResult[CommentAddedToTask] = {
    json.validate[CommentAddedToTask]
  }

  implicit val jsonWrites = new Writes[CommentAddedToTask] {
    def writes(me:CommentAddedToTask):JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "taskId" -> Json.toJson(me.taskId),
      "userName" -> Json.toJson(me.userName),
      "comment" -> Json.toJson(me.comment)
    )
  }

  /**
   * Fields are read in constructor order and passed to apply by position; the two ids share a
   * type, as do the two strings, so swapping lines would compile yet misassign fields.
   */
  implicit val jsonReads:Reads[CommentAddedToTask] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "taskId").read[Id] and 
    (JsPath \ "userName").read[String] and 
    (JsPath \ "comment").read[String]
  )(CommentAddedToTask.apply _)

  def fromDocument(document:Document):CommentAddedToTask = {
    return new CommentAddedToTask(new DocumentWrapper(document))
  }

}

case class CommentAddedToTask(val flowId:Id, val taskId:Id, val userName:String, val comment:String) extends ValeyStreamEvent with TaskEventTag {

  def this(wrapper:DocumentWrapper) = this(
    flowId = wrapper.getId("flowId"),
    taskId = wrapper.getId("taskId"),
    userName = wrapper.getString("userName"),
    comment = wrapper.getString("comment")
  )

  def toJson:JsObject = {
    // The cast holds because jsonWrites always builds a JsObject.
    return Json.toJson(this)(CommentAddedToTask.jsonWrites).asInstanceOf[JsObject]
  }

  /**
   * Null fields print as name=null instead of calling toString on null.
   */
  override def toString():String = "CommentAddedToTask(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
    (if (userName == null) "userName=null" else "userName=" + userName.toString) + "," +
    (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"

  def toDocument:Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("userName", userName)
    wrapper.putString("comment", comment)
    return ret
  }

  override def resolve:CommentAddedToTask = this
}
