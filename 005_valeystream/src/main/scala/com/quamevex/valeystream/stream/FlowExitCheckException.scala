package com.quamevex.valeystream.stream

import org.bson.Document
import com.iteration3.smile.{ Id, IdReads, IdWrites, JsonReader, DocumentReader }
import play.api.libs.functional.syntax.toFunctionalBuilderOps
import play.api.libs.json.{
  JsObject, JsPath, JsResult, Json, Reads, Writes
}
import com.iteration3.smile.mongo.DocumentWrapper

case class FlowExitCheckException(
    flowId : Id,
    summary : String,
    details : String)
    extends ValeyStreamEvent
    with FlowEventTag
    with FlowListenerEventTag
    with FlowStateChangedEventTag {
  def this( wrapper : DocumentWrapper ) = this(
    wrapper.getId( "flowId" ),
    wrapper.getString( "summary" ),
    wrapper.getString( "details" ))
  /**
   * Picks up the companion's implicit jsonWrites; the cast holds because that Writes builds a
   * Json.obj.
   */
  def toJson = Json.toJson( this ).asInstanceOf[JsObject]
  /**
   * Null fields print as "name=null" instead of calling toString on null.
   */
  override def toString() : String =
    "FlowExitCheckException(" +
      ( if ( flowId == null ) "flowId=null" else "flowId=" + flowId.toString ) + "," +
      ( if ( summary == null ) "summary=null" else "summary=" + summary.toString ) + "," +
      ( if ( details == null ) "details=null" else "details=" + details.toString ) + ")"
  override def resolve = this
  def toDocument : Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper( ret )
    wrapper.putId( "flowId", flowId )
    wrapper.putString( "summary", summary )
    wrapper.putString( "details", details )
    ret
  }
}

object FlowExitCheckException
    extends JsonReader[FlowExitCheckException]
    with DocumentReader[FlowExitCheckException] {
  implicit val jsonWrites = new Writes[FlowExitCheckException] {
    def writes( me : FlowExitCheckException ) = Json.obj(
      "flowId" -> Json.toJson( me.flowId )( IdWrites ),
      "summary" -> me.summary,
      "details" -> me.details)
  }
  def fromJson(json: JsObject): JsResult[FlowExitCheckException] =
    json.validate[FlowExitCheckException]
  /**
   * Validation fails if any of the three fields is missing or has the wrong type; values reach
   * apply in declaration order.
   */
  implicit val jsonReads : Reads[FlowExitCheckException] = (
    (JsPath \ "flowId").read[Id]( IdReads ) and
    (JsPath \ "summary").read[String] and
    (JsPath \ "details").read[String]
  )(FlowExitCheckException.apply _ )
  /**
   * Wraps the document so the auxiliary constructor can read its fields.
   */
  def fromDocument( document : Document ) : FlowExitCheckException =
    new FlowExitCheckException( new DocumentWrapper( document ))
}
