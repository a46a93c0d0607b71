/*
 * Defines an authenticated endpoint that takes a flow id and a connector name and turns them into
 * the input of FireConnectorIfPossibleCommand. Input is read either from JSON or from a map, which
 * createInput first converts to JSON. createPre then bundles the request, the parsed Input and a
 * DomainLogicRef from Smile.grab into a Pre. The apply method adapts a handler written against
 * Request[Input] so it runs on Request[Pre], while pre passes a handler through unchanged.
 * Contextual roles are resolved by FireConnectorIfPossibleRoleResolver.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import play.api.libs.functional.syntax._
import play.api.libs.json._
import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.quamevex.valeydomain.commandset.flow.FireConnectorIfPossibleCommand
import com.iteration3.smile.utils.MapUtil
import play.api.mvc.AnyContent
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import play.api.mvc.Result
import scala.concurrent.Future
import play.api.mvc.{ActionBuilder => PlayActionBuilder}
import com.iteration3.smile.kplay.action._

object FireConnectorIfPossibleAction extends Action[FireConnectorIfPossibleActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"

  val fqName = "writer::CyteVo::Flow.fireConnectorIfPossible"

  val authenticate = true

  val roleList: List[String] = Nil

  val allowed: Option[Boolean] = None

  val orConnector: Option[Boolean] = None

  val contextualList = List("FlowSupervisor")

  val globalInterceptorList: List[Nothing] = Nil

  /**
   * Both lists are empty, so no condition-to-status-code mappings are declared.
   */
  val conditionStatusCodeList: List[(String, Int)] = Nil ++ Nil

  def builder(playActionBuilder: PlayActionBuilder[Request, AnyContent]) = new ActionBuilder(this, playActionBuilder, Map())

  case class   Input(
    flowId: Id,
    connectorName: String) extends ActionInput with smile.kplay.action.SecuredPostable {

    val routerUrlFragment = "valey-api/flow/fire-connector-if-possible"

    /**
     * The request header is ignored, and only the two fields are forwarded to the command.
     */
    def toCommandInput(request: RequestHeader) = FireConnectorIfPossibleCommand.Input(
      flowId,
      connectorName)

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is checked for null first, so printing an Input with a null field does not throw.
     */
    override def toString(): String = "FireConnectorIfPossibleAction.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (connectorName == null) "connectorName=null" else "connectorName=" + connectorName.toString) + ")"

  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "connectorName" -> Json.toJson(me.connectorName))

    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * Both keys are required: if either is missing or has the wrong type, the result is a JsError
     * at that path.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "connectorName").read[String])(Input.apply _)

  }

  case class   Pre(
    request: RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist: List[Constraint] = Nil

    /**
     * The constraint list is empty, and the lazy val defers the check until the first access.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  }

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = {
    f
  }

  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp: Request[Pre] =>
    // rp.map swaps the Pre body for its Input and keeps the rest of the request.
    f(rp.map(_.input))
  }

  override def contextualRoleResolverClazz: Option[Class[_ <: smile.kplay.action.ContextualRoleResolver[FireConnectorIfPossibleActionTypes]]] = {
    Some(classOf[cytevo.writer.flow.FireConnectorIfPossibleRoleResolver])
  }

  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  override def createPre(request: RequestHeader, input: Input): Pre = {
    // A fresh DomainLogicRef is grabbed every time a Pre is built.
    Pre(request, input, Smile.grab[DomainLogicRef])

  }

}
