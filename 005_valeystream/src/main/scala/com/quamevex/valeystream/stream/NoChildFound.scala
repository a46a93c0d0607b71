package com.quamevex.valeystream.stream

import org.bson.Document

import com.iteration3.smile._
import play.api.libs.json._
import com.iteration3.smile.mongo.DocumentWrapper

/** Event, from a task.
  *
  */
case class NoChildFound (
   taskId: Id
   ) extends ValeyStreamEvent
with TaskEventTag {
  def this (wrapper: DocumentWrapper) =
    this (
      wrapper getId "taskId"
    )
  
  def toJson: JsObject = {
    Json.toJson (this) (NoChildFound.jsonWrites).asInstanceOf [JsObject]
  }
  
  override def toString: String = {
    // A null id prints as taskId=null, so toString does not throw on a null field.
    s"NoChildFound(${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString})"
  }
  
  override
  def resolve = this
  
  def toDocument: Document = {
    val ret: Document = new Document ()
    val wrapper: DocumentWrapper = new DocumentWrapper (ret)
    wrapper putId ("taskId", taskId)
    ret
  }
}

object NoChildFound
  extends JsonReader [NoChildFound]
    with DocumentReader [NoChildFound] {
  implicit val jsonWrites: Writes[NoChildFound] = new Writes[NoChildFound] {
      def writes(me: NoChildFound): JsObject = {
        Json.obj(
          "taskId" -> me.taskId
        )
      }
    }
  def fromJson(json: JsObject): JsResult[NoChildFound] = {
    json.validate[NoChildFound]
  }

  /**
   * Maps the single Id read through apply, so a missing or non-Id taskId yields a JsError.
   */
  implicit val jsonReads: Reads[NoChildFound] = {
    (JsPath \ "taskId").read [Id].map(NoChildFound(_))
  }
  def fromDocument(document: Document): NoChildFound = {
    new NoChildFound (new DocumentWrapper (document))
  }
}
