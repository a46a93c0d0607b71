package com.quamevex.valeystream.stream

import play.api.libs.functional.syntax._
import play.api.libs.json.JsPath
import play.api.libs.json.JsResult
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import play.api.libs.json.Reads
import org.bson.Document
import com.iteration3.smile._
import com.iteration3.smile.mongo._

case class ChildFlowCancelled(
  flowId: Id,
  reason: Option[String] = None,
  whoDidIt: Option[String] = None,
  sourceId: Id,
  taskId: Id
) extends ValeyStreamEvent
    with FlowEventTag
    with TaskEventTag
    with FlowListenerEventTag
    with FlowStateChangedEventTag
    {
  /**
   * The getters must follow the primary constructor's parameter order, because the values are
   * passed by position.
   */
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getStringOption("reason"),
    wrapper.getStringOption("whoDidIt"),
    wrapper.getId("sourceId"),
    wrapper.getId("taskId")
  )

  /**
   * The cast holds because jsonWrites always builds its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(ChildFlowCancelled.jsonWrites).asInstanceOf[JsObject]

  override def toString(): String =
    // Each field is checked for null first, so a field left null prints as name=null instead of
    // throwing.
    s"ChildFlowCancelled(${if (flowId == null) "flowId=null" else "flowId=" + flowId.toString},${if (reason == null) "reason=null" else "reason=" + reason.toString},${if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString},${if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString},${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString})"

  override def resolve: ChildFlowCancelled = this
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", flowId)
    wrapper.putStringOption("reason", reason)
    wrapper.putStringOption("whoDidIt", whoDidIt)
    wrapper.putId("sourceId", sourceId)
    wrapper.putId("taskId", taskId)
    ret
  }
}

object ChildFlowCancelled extends JsonReader[ChildFlowCancelled] with DocumentReader[ChildFlowCancelled] {

  implicit val jsonWrites = new Writes[ChildFlowCancelled] {
    def writes(me: ChildFlowCancelled) = Json.obj(
      "flowId" -> me.flowId,
      "reason" -> me.reason,
      "whoDidIt" -> me.whoDidIt,
      "sourceId" -> me.sourceId,
      "taskId" -> me.taskId
    )
  }

  def fromJson(json: JsObject): JsResult[ChildFlowCancelled] = json.validate(jsonReads)

  /**
   * readNullable turns a missing or null reason or whoDidIt into None, while a missing id makes
   * validation return a JsError; the five values reach apply in constructor order.
   */
  implicit val jsonReads: Reads[ChildFlowCancelled] = (
    (JsPath \ "flowId").read[Id] and
    (JsPath \ "reason").readNullable[String] and
    (JsPath \ "whoDidIt").readNullable[String] and
    (JsPath \ "sourceId").read[Id] and
    (JsPath \ "taskId").read[Id]
  )(ChildFlowCancelled.apply _)

  def fromDocument(document: Document): ChildFlowCancelled = new ChildFlowCancelled(new DocumentWrapper(document))

}
