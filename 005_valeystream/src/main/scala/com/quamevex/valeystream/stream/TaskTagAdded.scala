/*
 * Defines a task-tag event that carries a flow id, a task id and a key/value string pair, and
 * converts it to and from Play JSON and a BSON Document. The companion's jsonWrites and jsonReads
 * handle JSON, using IdWrites and IdReads for the two Id fields. DocumentWrapper does the Document
 * field access in both directions.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{Id, DocumentReader, JsonReader}
import org.bson.Document
import play.api.libs.json._
import com.iteration3.smile._
import play.api.libs.functional.syntax._
import com.iteration3.smile.mongo._

case class TaskTagAdded(flowId: Id, taskId: Id, key: String, value: String) extends ValeyStreamEvent with TaskEventTag with Serializable {
  /**
   * Used by fromDocument to read the four fields from a wrapped Document.
   */
  def this(wrapper: DocumentWrapper) = this(wrapper.getId("flowId"), wrapper.getId("taskId"), wrapper.getString("key"), wrapper.getString("value"))
  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson: JsObject = Json.toJson(this)(TaskTagAdded.jsonWrites).asInstanceOf[JsObject]
  /**
   * Null checks keep a missing field from throwing when its toString is called.
   */
  override def toString(): String = {
    "TaskTagAdded(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (key == null) "key=null" else "key=" + key.toString) + "," +
      (if (value == null) "value=null" else "value=" + value.toString) +
      ")"
  }
  override def resolve: TaskTagAdded = this
  def toDocument: Document = {
    // The wrapper writes into ret, so returning ret returns the filled Document.
    var ret = new Document()
    var wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId)
    wrapper.putId("taskId", taskId)
    wrapper.putString("key", key)
    wrapper.putString("value", value)

    return ret
  }
}

object TaskTagAdded extends JsonReader[TaskTagAdded] with DocumentReader[TaskTagAdded] {
  implicit val jsonWrites = new Writes[TaskTagAdded] {
    def writes(me: TaskTagAdded): JsObject = {
      Json.obj(
        "flowId" -> Json.toJson(me.flowId)(IdWrites),
        "taskId" -> Json.toJson(me.taskId)(IdWrites),
        "key" -> Json.toJson(me.key),
        "value" -> Json.toJson(me.value)
      )
    }
  }
  /**
   * A missing or mistyped field comes back as a JsError, not an exception.
   */
  def fromJson(json: JsObject): JsResult[TaskTagAdded] = json.validate[TaskTagAdded]
  /**
   * The read order must match the parameter order of apply.
   */
  implicit val jsonReads: Reads[TaskTagAdded] = (
    (JsPath \ "flowId").read[Id](IdReads) and
      (JsPath \ "taskId").read[Id](IdReads) and
      (JsPath \ "key").read[String] and
      (JsPath \ "value").read[String]
    )(TaskTagAdded.apply _)

  def fromDocument(document: Document): TaskTagAdded = new TaskTagAdded(new DocumentWrapper(document))
}
