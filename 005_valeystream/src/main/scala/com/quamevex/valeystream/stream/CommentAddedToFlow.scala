package com.quamevex.valeystream.stream

import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3.smile.mongo
import org.bson.Document
import com.iteration3.smile._

object CommentAddedToFlow extends JsonReader[CommentAddedToFlow] with DocumentReader[CommentAddedToFlow] {

  implicit val jsonWrites = new Writes[CommentAddedToFlow] {
    def writes(me: CommentAddedToFlow) = Json.obj(
      "flowId" -> Json.toJson(me.flowId)(com.iteration3.smile.IdWrites),
      "userName" -> Json.toJson(me.userName),
      "comment" -> Json.toJson(me.comment)
    )
  }

  def fromJson(json: JsObject): JsResult[CommentAddedToFlow] = {
    json.validate[CommentAddedToFlow]
  }

  /**
   * Every key must be present with the right type, or fromJson's validate returns a JsError.
   */
  implicit val jsonReads: Reads[CommentAddedToFlow] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "userName").read[String] and
    (JsPath \ "comment").read[String]
  )(CommentAddedToFlow.apply _)

  def fromDocument(document: Document): CommentAddedToFlow = {
    new CommentAddedToFlow(new mongo.DocumentWrapper(document))
  }
}

case class CommentAddedToFlow(
    flowId: Id,
    userName: String,
    comment: String
  ) extends ValeyStreamEvent with FlowEventTag {

  def toJson: JsObject = {
    // The cast holds because jsonWrites always builds its result with Json.obj.
    Json.toJson(this).asInstanceOf[JsObject]
  }

  // Field-named form, e.g. CommentAddedToFlow(flowId=...,userName=...,comment=...)
  override def toString(): String = {
    "CommentAddedToFlow(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (userName == null) "userName=null" else "userName=" + userName.toString) + "," +
      (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"
  }

  override def resolve: CommentAddedToFlow = this

  def toDocument: Document = {
    // The wrapper writes into ret, so returning ret yields the filled Document.
    val ret = new Document()
    val wrapper = new mongo.DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putString("userName", userName)
    wrapper.putString("comment", comment)

    ret
  }

  def this(wrapper: mongo.DocumentWrapper) = {
    this(
      wrapper.getId("flowId"),
      wrapper.getString("userName"),
      wrapper.getString("comment")
    )
  }
}
