/*
 * Represents a flow-cancellation event that can be turned into Play JSON or a BSON Document and
 * read back from either. The case class and its auxiliary constructor map the same four keys
 * through DocumentWrapper. The companion's implicit Writes and Reads map those keys to and from
 * JSON, and toJson finds that Writes implicitly.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader, DocumentReader}
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.Document
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class FlowCancelled(
    override val flowId: Id,
    reason: Option[String] = None,
    whoDidIt: Option[String] = None,
    sourceId: Id
) extends ValeyStreamEvent with FlowEventTag with FlowListenerEventTag with FlowStateChangedEventTag {
  def this(wrapper: DocumentWrapper) = this(
    wrapper.getId("flowId"),
    wrapper.getStringOption("reason"),
    wrapper.getStringOption("whoDidIt"),
    wrapper.getId("sourceId")
  )

  /**
   * The cast holds because jsonWrites always builds a JsObject.
   */
  def toJson = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * The null checks guard fields passed as null. A reason of None prints as "reason=None".
   */
  override def toString(): String = {
    "FlowCancelled(" +
    { if (this.flowId == null) "flowId=null" else "flowId=" + this.flowId.toString } + "," +
    { if (this.reason == null) "reason=null" else "reason=" + this.reason.toString } + "," +
    { if (this.whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + this.whoDidIt.toString } + "," +
    { if (this.sourceId == null) "sourceId=null" else "sourceId=" + this.sourceId.toString } +
    ")"
  }

  override def resolve = this

  def toDocument = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("flowId", this.flowId)
    wrapper.putStringOption("reason", this.reason)
    wrapper.putStringOption("whoDidIt", this.whoDidIt)
    wrapper.putId("sourceId", this.sourceId)

    ret
  }
}

object FlowCancelled extends JsonReader[FlowCancelled] with DocumentReader[FlowCancelled] {
  implicit val jsonWrites = new Writes[FlowCancelled] {
    // A None option is written as JSON null rather than being left out.
    def writes(me: FlowCancelled): JsObject = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "reason" -> Json.toJson(me.reason),
      "whoDidIt" -> Json.toJson(me.whoDidIt),
      "sourceId" -> Json.toJson(me.sourceId)
    )
  }

  /**
   * A missing flowId or sourceId yields a JsError. An absent or null reason or whoDidIt becomes
   * None.
   */
  def fromJson(json: JsObject) = json.validate[FlowCancelled](FlowCancelled.jsonReads)

  implicit val jsonReads: Reads[FlowCancelled] = (
    (__ \ "flowId").read[Id] and
    (__ \ "reason").readNullable[String] and
    (__ \ "whoDidIt").readNullable[String] and
    (__ \ "sourceId").read[Id]
  )(FlowCancelled.apply _)

  def fromDocument(document: Document): FlowCancelled = new FlowCancelled(new DocumentWrapper(document))
}
