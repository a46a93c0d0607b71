package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper

case class TaskStallSet (
    fqFlowName: String,
    taskName: String,
    netName: Option[String] = None
  ) extends ValeyStreamEvent {

  def this(wrapper: DocumentWrapper) = {
    this (
      wrapper.getString("fqFlowName"),
      wrapper.getString("taskName"),
      wrapper.getStringOption("netName")
    )
  }

  /**
   * The cast to JsObject holds because jsonWrites builds its result with Json.obj.
   */
  def toJson = play.api.libs.json.Json.toJson(this)(TaskStallSet.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

  /**
   * Each field is null-checked because calling toString on a null reference would throw
   * NullPointerException.
   */
  override def toString(): String =
    "TaskStallSet(" +
      (if (fqFlowName== null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (taskName== null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (netName== null) "netName=null" else "netName=" + netName.toString) + ")"

  /**
   * Returns the event itself, so resolving creates no new instance.
   */
  override def resolve: TaskStallSet = this

  def toDocument: org.bson.Document = {
    val ret = new org.bson.Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putString("fqFlowName", fqFlowName);
    wrapper.putString("taskName", taskName);
    wrapper.putStringOption("netName", netName);
    ret
  }

}

object TaskStallSet extends com.iteration3.smile.JsonReader[TaskStallSet] with com.iteration3.smile.DocumentReader[TaskStallSet] {

  def fromJson(json: play.api.libs.json.JsObject): play.api.libs.json.JsResult[TaskStallSet] = json.validate[TaskStallSet]
  def fromDocument(document: org.bson.Document): TaskStallSet = new TaskStallSet(new com.iteration3.smile.mongo.DocumentWrapper(document))

  import play.api.libs.json.Reads
  import play.api.libs.json.JsPath
  import play.api.libs.functional.syntax._
  /**
   * readNullable yields None when "netName" is absent or null, which matches the default. The
   * other two keys are required, and a missing one makes fromJson return a JsError.
   */
  implicit val jsonReads: Reads[TaskStallSet] = {
      (
      (JsPath \ "fqFlowName").read[String] and
        (JsPath \ "taskName").read[String] and
        (JsPath \ "netName").readNullable[String]
      )(TaskStallSet(_, _, _))
  }

  import play.api.libs.json.Writes
  import play.api.libs.json.Json
  implicit val jsonWrites = new Writes[TaskStallSet] {
    // Writes the same three keys that jsonReads expects, so fromJson can read back what this
    // produces.
    def writes(me: TaskStallSet) = Json.obj(
      "fqFlowName" -> me.fqFlowName,
      "taskName" -> me.taskName,
      "netName" -> me.netName
    )
  }

}
