/*
 * Declares an authenticated POST that issues a StallAllCommand for one flow name. createInput
 * converts the parameter map to JSON and fails with a JsError when fqFlowName is missing or not a
 * string. toCommandInput passes that name to StallAllCommand.Input, and createPre adds a
 * DomainLogicRef from Smile.grab. apply and pre shape the Future[Result] handler over
 * Request[Pre].
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.StallAllCommand
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

object StallAllAction extends Action[StallAllActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.stallAll"

  /**
   * Authentication is required, and the action declares no roles, contextual roles or
   * interceptors.
   */
  val authenticate = true
  val roleList: List[String] = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List[String]()
  val globalInterceptorList: List[Nothing] = List[Nothing]()
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = new ActionBuilder[StallAllActionTypes](this, playActionBuilder, Map())

  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  case class Input(fqFlowName: String) extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/flow/stall-all"

    /**
     * The name is passed positionally, so it binds to the first parameter of
     * StallAllCommand.Input, and the request header is not used.
     */
    def toCommandInput(request: RequestHeader) = StallAllCommand.Input(fqFlowName)

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      // A null field gives StallAllAction.Input(fqFlowName=null) instead of throwing.
      s"StallAllAction.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"})"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj("fqFlowName" -> Json.toJson(me.fqFlowName))
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * With one field, read[String].map builds the Input directly. A JSON null or a number for
     * fqFlowName fails validation.
     */
    implicit val jsonReads: Reads[Input] = (JsPath \ "fqFlowName").read[String].map(Input(_))
  }

  override def createPre(request: RequestHeader, input: Input) = Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = List()

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  /**
   * Identity function, for handlers that need the request header or the DomainLogicRef from the
   * Pre.
   */
  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => f(rp.map(_.input))
}

trait StallAllActionTypes extends ActionTypes {
  type Input = StallAllAction.Input
  type Pre = StallAllAction.Pre
}
