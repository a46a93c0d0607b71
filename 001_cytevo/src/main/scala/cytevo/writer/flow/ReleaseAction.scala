/*
 * Defines the HTTP action that releases a flow, identified by its fqFlowName and netName. Request
 * data arrives as a map or JSON and is validated into Input, which is sent on as
 * ReleaseCommand.Input or serialized back to JSON. createPre pairs the request and input with a
 * DomainLogicRef obtained from Smile to form Pre. apply lets a handler written against Input run
 * on a Pre request.
 */
package cytevo.writer.flow

/**
* Release
* Release the flow for use
*/

import play.api.mvc.{
  Action => PlayAction,
  _
}

import scala.concurrent.Future

import play.api.libs.json.{
  Json,
  JsObject
}

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

// Smile Imports

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}

// Command Imports
import com.quamevex.valeydomain.commandset.flow.ReleaseCommand

object ReleaseAction extends Action[ReleaseActionTypes] {

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.release"

  /**
   * Authentication is on, while the role, contextual, interceptor and status-code lists are empty
   * and allowed and orConnector are unset.
   */
  val authenticate = true
  val roleList : List[String] = List()
  val allowed : Option[Boolean] = Option.empty
  val orConnector : Option[Boolean] = Option.empty
  val contextualList : List[String] = List()
  val globalInterceptorList : List[Nothing] = List()
  val conditionStatusCodeList: List[(String, Int)] = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = new ActionBuilder[ReleaseActionTypes](ReleaseAction,  playActionBuilder, Map())

  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  case class Input (  fqFlowName:String ,  netName:String  ) extends ActionInput with SecuredPostable  {

    def toCommandInput(request: RequestHeader) = {

      ReleaseCommand.Input (
        fqFlowName  = this.fqFlowName,
        netName  = this.netName
      )

    }

    val routerUrlFragment = "valey-api/flow/release"

    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson : JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Null fields print as "name=null" rather than calling toString on null.
     */
    override def toString(): String =
      "ReleaseAction.Input(" +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) +
        "," +
        (if (netName == null) "netName=null" else "netName=" + netName.toString) +
        ")"

  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites: Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName)
      )
    }

    /**
     * A missing field or a non-string field yields a JsError rather than an exception.
     */
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    implicit val jsonReads: Reads[Input] = (
      ((JsPath \ "fqFlowName").read[String]) and
      ((JsPath \ "netName").read[String])
    )(Input.apply(_, _))
  }

  /**
   * The map is turned into JSON first, so Map("fqFlowName" -> "a", "netName" -> "b") gives
   * JsSuccess(Input("a", "b")).
   */
  override def createInput(data: Map[String, Any]) = {

    Input.fromJson(MapUtil.toJson(data))

  }

  override def createPre(request: RequestHeader, input: Input): Pre = {

    ReleaseAction.Pre(request, input, Smile.grab[DomainLogicRef])

  }

  def pre(f : Request[Pre] => Future[Result]) : Request[Pre] => Future[Result] = f
  def apply(f : Request[Input] => Future[Result]) = {
    // Each Pre request is mapped down to its input, so f never sees the request or domainLogicRef
    // held in Pre.
    val theHandler : Request[ReleaseActionTypes#Pre] => Future[Result] = { rp => f(rp.map(_.input)) }
    theHandler
  }

  case class Pre (
    request : RequestHeader,
    input : Input,
    domainLogicRef : DomainLogicRef
  ) extends ActionPre[ReleaseActionTypes#Input] {

    /**
     * No constraints are declared, so the checker receives an empty list.
     */
    def clist : List[Constraint] = {
      List()
    }

    /**
     * Lazy, so the check runs on first access to require.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  }

}

trait ReleaseActionTypes extends ActionTypes {
  type Input = ReleaseAction.Input
  type Pre = ReleaseAction.Pre
}
