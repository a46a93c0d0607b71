package com.quamevex.valeystream.stream

import org.bson.Document

import play.api.libs.json.Json
import play.api.libs.json.JsObject
import play.api.libs.json.JsResult
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.libs.json.__
import play.api.libs.functional.FunctionalCanBuild.functionalCanBuildApplicative
import play.api.libs.functional.syntax.toFunctionalBuilderOps

import com.iteration3.smile.Id
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites
import com.iteration3.smile.mongo.DocumentWrapper

case class FlowConnectorException(
  flowId: Id,
  connectorName: String,
  summary: String,
  details: String
) extends ValeyStreamEvent 
  with FlowEventTag 
  with FlowListenerEventTag 
  with FlowStateChangedEventTag {
  def this(wrapper: DocumentWrapper) {
    this(
      flowId = wrapper.getId("flowId"),
      connectorName = wrapper.getString("connectorName"),
      summary = wrapper.getString("summary"),
      details = wrapper.getString("details")
    )
  }
  /**
   * Passes jsonWrites explicitly, and the cast to JsObject holds because writes builds its result
   * with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowConnectorException.jsonWrites).asInstanceOf[JsObject]
  /**
   * Null fields print as "field=null" instead of throwing, for example
   * FlowConnectorException(flowId=null,connectorName=c,summary=s,details=d).
   */
  override def toString = "FlowConnectorException(" +
    (if (flowId == null)		"flowId=null"		else "flowId="		+ flowId.toString) +
    "," + (if (connectorName == null)	"connectorName=null"	else "connectorName="	+ connectorName.toString) +
    "," + (if (summary == null)		"summary=null"		else "summary="		+ summary.toString) +
    "," + (if (details == null)		"details=null"		else "details="		+ details.toString) + ")"
  override def resolve: com.quamevex.valeystream.stream.FlowConnectorException = this
  def toDocument: org.bson.Document = {
    val ret = new org.bson.Document();
    val wrapper = new com.iteration3.smile.mongo.DocumentWrapper(ret);
    wrapper.putId("flowId", flowId);
    wrapper.putString("connectorName", connectorName);
    wrapper.putString("summary", summary);
    wrapper.putString("details", details);
    ret
  }
}

object FlowConnectorException extends com.iteration3.smile.JsonReader[com.quamevex.valeystream.stream.FlowConnectorException] with com.iteration3.smile.DocumentReader[com.quamevex.valeystream.stream.FlowConnectorException]{
  /** Custom to/from JSON. */

  implicit val jsonWrites = new Writes[FlowConnectorException] {
    def writes(me: FlowConnectorException): JsObject = Json.obj(
      "flowId"		-> Json.toJson(me.flowId)(IdWrites),
      "connectorName"	-> Json.toJson(me.connectorName),
      "summary"	-> Json.toJson(me.summary),
      "details"	-> Json.toJson(me.details)
    )
  }

  def fromJson(json: JsObject): JsResult[com.quamevex.valeystream.stream.FlowConnectorException] = json.validate[com.quamevex.valeystream.stream.FlowConnectorException]

  /**
   * A missing or non-string field yields a JsError from fromJson rather than an exception, and
   * flowId is parsed by IdReads.
   */
  implicit val jsonReads: Reads[FlowConnectorException] = (
    (__ \ "flowId").read(IdReads) and
    (__ \ "connectorName").read[String] and
    (__ \ "summary").read[String] and
    (__ \ "details").read[String]
  )(FlowConnectorException.apply _)

  /**
   * Wraps the document and delegates field extraction to the auxiliary constructor.
   */
  def fromDocument(document: Document): FlowConnectorException = new FlowConnectorException(new DocumentWrapper(document))
}
