/*
 * Models a request to clear a stall on a named task in a flow, optionally scoped to a net, and
 * converts it to and from JSON and BSON. Both formats use the same three keys: fqFlowName,
 * taskName and netName. The companion's implicit Writes and Reads drive toJson and fromJson, and
 * DocumentWrapper handles both directions for Document.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

/** Un-stalls a stalled task.
  * 
  * @constructor create a new unset request
  * @param fqFlowName flow name
  * @param taskName target task's name
  * @param netName optional net name
  */
case class TaskStallUnset ( fqFlowName: String, taskName: String, netName: Option[String] = None) extends ValeyStreamEvent {
  override def resolve = this
  /**
   * The cast relies on the companion's jsonWrites, which always builds a JsObject.
   */
  def toJson: JsObject = Json.toJson (this).asInstanceOf [JsObject]
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new smile.mongo.DocumentWrapper (ret)
    wrapper.putString ("fqFlowName", fqFlowName)
    wrapper.putString ("taskName", taskName)
    wrapper.putStringOption ("netName", netName)
    ret
  }
  def this ( wrapper: smile.mongo.DocumentWrapper) = this (
    wrapper.getString ("fqFlowName"),
    wrapper.getString ("taskName"),
    wrapper.getStringOption ("netName")
  )
  override def toString(): String = {
    "TaskStallUnset(" + 
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," + 
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," + 
      (if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
  }
}

object TaskStallUnset extends smile.JsonReader[TaskStallUnset] with smile.DocumentReader[TaskStallUnset] {
  implicit val jsonWrites = new Writes [TaskStallUnset] {
    def writes ( me: TaskStallUnset): JsObject = Json.obj (
      "fqFlowName" -> me.fqFlowName,
      "taskName" -> me.taskName,
      "netName" -> me.netName
    )
  }
  def fromJson ( json: JsObject): JsResult[TaskStallUnset] = {
    json.validate[TaskStallUnset]
  }
  /**
   * readNullable turns a missing or null netName into None, so {"fqFlowName":"f","taskName":"t"}
   * yields TaskStallUnset("f","t",None).
   */
  implicit val jsonReads: Reads[TaskStallUnset] = (
    (JsPath \ "fqFlowName").read[String] and
    (JsPath \ "taskName").read[String] and
    (JsPath \ "netName").readNullable[String]
  ) (TaskStallUnset.apply _)
  def fromDocument ( document: Document): TaskStallUnset = new TaskStallUnset (new smile.mongo.DocumentWrapper (document))
}
