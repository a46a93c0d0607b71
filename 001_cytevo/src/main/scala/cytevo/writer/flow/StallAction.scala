/*
 * Declares an authenticated POST that issues a StallCommand for one flow name and net. createInput
 * turns the parameter map into JSON and requires fqFlowName and netName as strings. toCommandInput
 * passes both unchanged into a StallCommand.Input. createPre adds a DomainLogicRef from
 * Smile.grab, and apply or pre adapt a Future[Result] handler to the Request[Pre] form.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.StallCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

object StallAction extends Action[StallActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.stall"

  /**
   * Authentication is required, and the action declares no roles, contextual roles or
   * condition-to-status mapping.
   */
  val authenticate = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList: List[Nothing] = List()
  val conditionStatusCodeList: List[(String, Int)] = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = new ActionBuilder[StallActionTypes](this, playActionBuilder, Map())

  case class Input(fqFlowName: String, netName: String) extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/flow/stall"

    /**
     * Named arguments keep the two String fields from being swapped, and the request header is not
     * used.
     */
    def toCommandInput(request: RequestHeader) = StallCommand.Input(fqFlowName = this.fqFlowName, netName = this.netName)

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * A null field is rendered as name=null instead of throwing, so the result can read
     * StallAction.Input(fqFlowName=null,netName=null).
     */
    override def toString(): String =
      "StallAction.Input(" +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * Both keys are required. A missing key or a JSON null fails with a JsError at that path, and
     * the and-builder collects the errors for both fields together.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "netName").read[String]
    )(Input.apply(_, _))
  }

  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = List()

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * rp.map swaps the Pre body for its Input, so the handler sees only fqFlowName and netName.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => f(rp.map(_.input))
}

trait StallActionTypes extends ActionTypes {
  type Input = StallAction.Input
  type Pre = StallAction.Pre
}
