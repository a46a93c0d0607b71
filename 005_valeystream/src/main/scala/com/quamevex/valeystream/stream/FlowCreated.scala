package com.quamevex.valeystream.stream

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.DocumentReader
import com.iteration3.smile.Id
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites
import com.iteration3.smile.IntReads
import com.iteration3.smile.JsonReader
import org.bson.Document
import play.api.libs.json.JsPath
import play.api.libs.json.Json
import play.api.libs.json.JsResult
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Optional fields default to None, so callers may pass only the required ones by name.
 */
case class FlowCreated(val flowId:Id, val teamCode:Option[String] = None, val fqFlowName:String, val netName:String, val netLabel:Option[String] = None, val priority:Int, val documentData:String, val cid:String, val displayId:String, val parentTaskId:Option[Id] = None, val source:Option[String] = None, val whoCreated:Option[String] = None) extends ValeyStreamEvent with FlowEventTag with FlowListenerEventTag with FlowStateChangedEventTag {

  /**
   * Required keys are read with the plain getters and optional keys with the Option getters, in
   * constructor order; fromDocument builds events through this constructor.
   */
  def this(wrapper:DocumentWrapper) = {
    this(wrapper.getId("flowId"),wrapper.getStringOption("teamCode"),wrapper.getString("fqFlowName"),wrapper.getString("netName"),wrapper.getStringOption("netLabel"),wrapper.getInt("priority"),wrapper.getString("documentData"),wrapper.getString("cid"),wrapper.getString("displayId"),wrapper.getIdOption("parentTaskId"),wrapper.getStringOption("source"),wrapper.getStringOption("whoCreated"))
  }

  def toJson:JsObject = { 
    // jsonWrites is passed explicitly, and the cast holds because its writes builds a Json.obj.
    Json.toJson(this)(FlowCreated.jsonWrites).asInstanceOf[JsObject]
  }

  /**
   * Each reference field is tested for null before toString is called on it; priority is an Int
   * and cannot be null, so it has no test.
   */
  override def toString():String = {
      "FlowCreated(" + (if(flowId == null) "flowId=null" else  "flowId=" + flowId.toString()) + "," + (if(teamCode == null) "teamCode=null" else  "teamCode=" + teamCode.toString()) + "," + (if(fqFlowName == null) "fqFlowName=null" else  "fqFlowName=" + fqFlowName.toString()) + "," + (if(netName == null) "netName=null" else  "netName=" + netName.toString()) + "," + (if(netLabel == null) "netLabel=null" else  "netLabel=" + netLabel.toString()) + "," + "priority=" + priority.toString + "," + (if(documentData == null) "documentData=null" else  "documentData=" + documentData.toString()) + "," + (if(cid == null) "cid=null" else  "cid=" + cid.toString()) + "," + (if(displayId == null) "displayId=null" else  "displayId=" + displayId.toString()) + "," + (if(parentTaskId == null) "parentTaskId=null" else  "parentTaskId=" + parentTaskId.toString()) + "," + (if(source == null) "source=null" else  "source=" + source.toString()) + "," + (if(whoCreated == null) "whoCreated=null" else  "whoCreated=" + whoCreated.toString()) + ")"
  }

  override def resolve:FlowCreated = {
    this
  }

  /**
   * Uses the same keys and Option-aware putters as the auxiliary constructor reads, so an event
   * written here can be rebuilt by fromDocument.
   */
  def toDocument:Document = {
    val ret:Document = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId",flowId)
    wrapper.putStringOption("teamCode",teamCode)
    wrapper.putString("fqFlowName",fqFlowName)
    wrapper.putString("netName",netName)
    wrapper.putStringOption("netLabel",netLabel)
    wrapper.putInt("priority",priority)
    wrapper.putString("documentData",documentData)
    wrapper.putString("cid",cid)
    wrapper.putString("displayId",displayId)
    wrapper.putIdOption("parentTaskId",parentTaskId)
    wrapper.putStringOption("source",source)
    wrapper.putStringOption("whoCreated",whoCreated)
    ret
  }

}

object FlowCreated extends JsonReader[FlowCreated] with DocumentReader[FlowCreated] {
  implicit val jsonWrites = new Writes[FlowCreated] {
    // A None field becomes JsNull rather than being left out, so a flow with no teamCode writes
    // "teamCode": null; readNullable in jsonReads turns that null back into None.
    def writes(me:FlowCreated):JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "teamCode" -> Json.toJson(me.teamCode),
      "fqFlowName" -> Json.toJson(me.fqFlowName),
      "netName" -> Json.toJson(me.netName),
      "netLabel" -> Json.toJson(me.netLabel),
      "priority" -> Json.toJson(me.priority),
      "documentData" -> Json.toJson(me.documentData),
      "cid" -> Json.toJson(me.cid),
      "displayId" -> Json.toJson(me.displayId),
      "parentTaskId" -> Json.toJson(me.parentTaskId),
      "source" -> Json.toJson(me.source),
      "whoCreated" -> Json.toJson(me.whoCreated)
    )
  }

  /**
   * Uses the implicit jsonReads; a missing required key or a wrong type comes back as a JsError
   * instead of an exception.
   */
  def fromJson(json:JsObject):JsResult[FlowCreated] = {
    json.validate[FlowCreated]
  }

  /**
   * The paths must stay in constructor order because the combined values are handed to apply by
   * position; read fails when a required key is absent, while readNullable gives None.
   */
  implicit val jsonReads: Reads[FlowCreated] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "teamCode").readNullable[String] and 
    (JsPath \ "fqFlowName").read[String] and
    (JsPath \ "netName").read[String] and
    (JsPath \ "netLabel").readNullable[String] and 
    (JsPath \ "priority").read[Int] and
    (JsPath \ "documentData").read[String] and
    (JsPath \ "cid").read[String] and
    (JsPath \ "displayId").read[String] and
    (JsPath \ "parentTaskId").readNullable[Id] and 
    (JsPath \ "source").readNullable[String] and 
    (JsPath \ "whoCreated").readNullable[String]
  )(FlowCreated.apply _)

  /**
   * Wraps the document and delegates to the auxiliary constructor, which does the key-by-key
   * reading.
   */
  def fromDocument(document:Document):FlowCreated = {
    new FlowCreated(new DocumentWrapper(document))
  }
}
