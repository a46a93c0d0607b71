package com.quamevex.valeystream.stream

import com.iteration3.smile._
import com.iteration3.smile.mongo._

import org.bson.Document

import play.api.libs.json.Json
import play.api.libs.json.JsObject
import play.api.libs.json.Writes
import play.api.libs.json.Reads
import play.api.libs.json.JsResult
import play.api.libs.json.JsPath
import play.api.libs.functional.syntax._

case class CommentAddedToTaskLater(
	flowId: Id,
	taskName: String,
	userName: String,
	comment: String
) extends ValeyStreamEvent with FlowEventTag {

	def this(wrapper : DocumentWrapper) = this (
		flowId = wrapper.getId("flowId"),
		taskName = wrapper.getString("taskName"),
		userName = wrapper.getString("userName"),
		comment = wrapper.getString("comment")
	)

	def toJson: JsObject = {
		// The cast holds because the companion's implicit jsonWrites always builds its result with
		// Json.obj.
		return Json.toJson(this).asInstanceOf[JsObject]
	}

	override def toString: String = {
		// Null fields print as "name=null" rather than having toString called on them.
		StringBuilder.newBuilder
			.append("CommentAddedToTaskLater(")
			.append(if (flowId==null) "flowId=null" else s"flowId=${flowId.toString}")
			.append(",")
			.append(if (taskName==null) "taskName=null" else s"taskName=${taskName.toString}")
			.append(",")
			.append(if (userName==null) "userName=null" else s"userName=${userName.toString}")
			.append(",")
			.append(if (comment==null) "comment=null" else s"comment=${comment.toString}")
			.append(")")
			.toString
	}

	override def resolve : CommentAddedToTaskLater = this 

	def toDocument: Document = {
		var ret = new Document
		var wrapper = new DocumentWrapper(ret)
		wrapper.putId("flowId", this.flowId)
		wrapper.putString("taskName", this.taskName)
		wrapper.putString("userName", this.userName)
		wrapper.putString("comment", this.comment)
		ret
	}

}

object CommentAddedToTaskLater extends JsonReader[CommentAddedToTaskLater] 
			with DocumentReader[CommentAddedToTaskLater]  {

	implicit val jsonWrites = new Writes[CommentAddedToTaskLater] {
		def writes(me: CommentAddedToTaskLater): JsObject = Json.obj (
			"flowId" -> Json.toJson(me.flowId),
			"taskName" -> Json.toJson(me.taskName),
			"userName" -> Json.toJson(me.userName),
			"comment" -> Json.toJson(me.comment)
		)
	}

	def fromJson(json : JsObject): JsResult[CommentAddedToTaskLater] = {
        return json.validate[CommentAddedToTaskLater]
	}

	/**
	 * The readers must stay in constructor parameter order, since the combined values go to apply
	 * by position; a missing or mistyped key gives a JsError, not an exception.
	 */
	implicit val jsonReads: Reads[CommentAddedToTaskLater] = (
		(JsPath \ "flowId").read[Id] and
		(JsPath \ "taskName").read[String] and
		(JsPath \ "userName").read[String] and
		(JsPath \ "comment").read[String]
	)(CommentAddedToTaskLater.apply _)

	def fromDocument(document : Document): CommentAddedToTaskLater = {
		new CommentAddedToTaskLater(
			new DocumentWrapper(document)
		)
	}

}
