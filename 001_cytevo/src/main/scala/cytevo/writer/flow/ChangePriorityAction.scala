/*
 * Declares the authenticated change-priority action for flows. A request body with flowId and
 * priority is parsed into Input, then wrapped into Pre together with the request header and a
 * DomainLogicRef from Smile.grab, and handed to the endpoint. Role lists are empty; access instead
 * goes through the contextual role FlowSupervisor, which ChangePriorityRoleResolver checks. Input
 * also turns itself into the command's input by adding the authenticated user.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsObject, JsPath, JsResult, Json, Reads, Writes}
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}
import scala.concurrent.Future

trait ChangePriorityActionTypes extends ActionTypes {
  type Input = ChangePriorityAction.Input
  type Pre = ChangePriorityAction.Pre
}

object ChangePriorityAction extends Action[ChangePriorityActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.changePriority"
  val authenticate: Boolean = true
  
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None

  val contextualList: List[String] = List("FlowSupervisor")
  override def contextualRoleResolverClazz: Option[Class[_ <: ContextualRoleResolver[ChangePriorityActionTypes]]] = Some(classOf[ChangePriorityRoleResolver])

  val globalInterceptorList: List[Nothing] = List()

  /**
   * Map data is serialised to JSON and validated through Input.jsonReads; a missing key or wrong
   * type comes back as a JsError, not an exception.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[cytevo.writer.flow.DomainLogicRef])

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = new ActionBuilder[ChangePriorityActionTypes](this, playActionBuilder, Map())

  val conditionStatusCodeList: List[(String, Int)] = List(
    )

  def pre(f: Request[Pre] => Future[Result]) = f

  /**
   * The wrapped handler never sees Pre: Request.map keeps the header and replaces the body with
   * its input.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => { f(rp.map(_.input)) }

  case class Input(flowId: Id, priority: Int) extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/flow/change-priority"
    /**
     * The command input takes flowId and priority unchanged, plus the user resolved from this
     * request header.
     */
    def toCommandInput(request: RequestHeader): flow.ChangePriorityCommand.Input = flow.ChangePriorityCommand.Input(flowId, priority, cytevo.CyteVoObject.authUser(request))
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String =
      // A null flowId prints as flowId=null instead of throwing on toString.
      s"ChangePriorityAction.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${s"priority=${priority.toString}"})"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "priority" -> Json.toJson(me.priority)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = {
      json.validate[Input]
      }

    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "priority").read[Int]
    )(Input.apply _)


  }

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = List(
      )

    /**
     * Lazy, so the constraints are checked on first access only; clist is empty.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }
}
