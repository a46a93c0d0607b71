package com.quamevex.valeystream.stream

import com.iteration3.smile.{DocumentReader, Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.functional.syntax.toFunctionalBuilderOps
import play.api.libs.json._

object FlowExitCheckFailed extends JsonReader[FlowExitCheckFailed] with DocumentReader[FlowExitCheckFailed] {
  
  implicit val jsonWrites = new Writes[FlowExitCheckFailed] {
    def writes(me: FlowExitCheckFailed) = Json.obj(
      "flowId" -> Json.toJson(me.flowId)(IdWrites),
      "constraintList" -> Json.toJson(me.constraintList)
    )
  }

  def fromJson(json: JsObject): JsResult[FlowExitCheckFailed] = json.validate(jsonReads)

  /**
   * A missing "constraintList" reads as Nil rather than failing, but a missing or unreadable
   * "flowId" makes the result a JsError.
   */
  implicit val jsonReads: Reads[FlowExitCheckFailed] = (
    (JsPath \ "flowId").read[Id](IdReads) and
    (JsPath \ "constraintList").readWithDefault[List[String]](Nil)
  )(FlowExitCheckFailed.apply _)

  def fromDocument(document: Document): FlowExitCheckFailed = {
    new FlowExitCheckFailed(new DocumentWrapper(document))
  }

}

case class FlowExitCheckFailed (
  override val flowId: Id,
  constraintList: List[String] = Nil
) extends ValeyStreamEvent with FlowEventTag with FlowListenerEventTag with FlowStateChangedEventTag {

  def this(wrapper: DocumentWrapper) = {
    this (
      flowId = wrapper.getId("flowId"),
      constraintList = wrapper.getStringList("constraintList")
    )
  }

  /**
   * The cast holds because jsonWrites always builds a Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowExitCheckFailed.jsonWrites).asInstanceOf[JsObject]

  /**
   * The null checks let fields that are null print as "null" instead of throwing.
   */
  override
  def toString = "FlowExitCheckFailed(" + 
                 (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString()) + "," + 
                 (if (constraintList == null) "constraintList=null" else "constraintList=" + constraintList.toString()) +
  ")"
  
  override
  def resolve: FlowExitCheckFailed = this
  
  /**
   * Writes under the same keys the auxiliary constructor reads.
   */
  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("flowId", flowId);
    wrapper.putStringList("constraintList", constraintList)
    ret
  }

}
