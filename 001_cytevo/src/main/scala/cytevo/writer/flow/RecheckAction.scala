/*
 * Declares an authenticated POST that rechecks one flow by flowId. The JSON body must carry a
 * flowId readable as an Id, or createInput returns a JsError. toCommandInput copies the flowId
 * into a RecheckCommand.Input, and createPre pairs the request and input with a DomainLogicRef
 * obtained through Smile.grab. apply lets a handler work on the Input alone, while pre hands it
 * the whole Pre, and either way the handler returns a Future[Result].
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.RecheckCommand
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

object RecheckAction extends Action[RecheckActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.recheck"

  /**
   * Authentication is required, but no roles, contextual roles or interceptors are declared.
   */
  val authenticate = true
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[RecheckActionTypes] =
    new ActionBuilder[RecheckActionTypes](this, playActionBuilder, Map())

  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(flowId: Id) extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/flow/recheck"

    /**
     * The request header is not used; the command receives only the flowId.
     */
    def toCommandInput(request: RequestHeader): RecheckCommand.Input = RecheckCommand.Input(flowId = flowId)

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      "RecheckAction.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * With a single field, map on one read replaces the and-builder. A body without flowId fails
     * at the path /flowId.
     */
    implicit val jsonReads: Reads[Input] = (JsPath \ "flowId").read[Id].map(Input(_))
  }

  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = Nil

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * rp.map keeps the request header and swaps the body from the Pre to its Input.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => f(rp.map(_.input))
}

trait RecheckActionTypes extends ActionTypes {
  type Input = RecheckAction.Input
  type Pre = RecheckAction.Pre
}
