/*
 * Defines the web action that adds a comment to a flow. Request data is turned into JSON and
 * validated into an Input of flow id, comment and user name. createPre bundles that Input with the
 * request header and a DomainLogicRef into a Pre. apply lets a handler written against Input run
 * on a Pre request, and Input.toCommandInput maps the same three fields onto
 * AddCommentCommand.Input.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionBuilder
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionPre
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.Postable
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.AddCommentCommand
import play.api.libs.functional.syntax.toFunctionalBuilderOps
import play.api.libs.json.JsObject
import play.api.libs.json.JsPath
import play.api.libs.json.JsResult
import play.api.libs.json.Json
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.libs.json.Reads.StringReads
import play.api.libs.json.Writes.StringWrites
import play.api.mvc.AnyContent
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import scala.concurrent.Future

trait AddCommentActionTypes extends ActionTypes {
  type Input = AddCommentAction.Input
  type Pre = AddCommentAction.Pre
}
object AddCommentAction extends Action[AddCommentActionTypes] {
  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.addComment"
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList = List[String]()
  val globalInterceptorList = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[AddCommentActionTypes] = {
    new ActionBuilder[AddCommentActionTypes](AddCommentAction, playActionBuilder, Map())
  }

  /**
   * The map is converted to a JsObject and validated with jsonReads, so a missing or mistyped key
   * comes back as a JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[AddCommentAction.Input] = {
    AddCommentAction.Input.fromJson(MapUtil.toJson(data))
  }
  case class Input(flowId: Id, comment: String, userName: String) extends ActionInput with Postable {
    val routerUrlFragment = "valey-api/flow/add-comment"

    /**
     * The request header is not used; the three fields are passed through in the same order.
     */
    def toCommandInput(request: RequestHeader): AddCommentCommand.Input = {
      AddCommentCommand.Input(flowId, comment, userName)
    }

    /**
     * The cast holds because jsonWrites always builds its result with Json.obj.
     */
    def toJson = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * Each field is checked for null so that printing a partly filled input does not throw.
     */
    override def toString(): String = "AddCommentAction.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (comment == null) "comment=null" else "comment=" + comment.toString) + "," +
      (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson[Id](me.flowId),
        "comment" -> Json.toJson[String](me.comment),
        "userName" -> Json.toJson[String](me.userName))
    }
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
    /**
     * All three keys are required; for example, a body with flowId and comment but no userName
     * fails with an error at the userName path.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "comment").read[String] and
      (JsPath \ "userName").read[String])(Input.apply _)
  }

  /**
   * The domain logic reference is fetched through Smile.grab on each call, not stored in the
   * action.
   */
  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])
  val conditionStatusCodeList = List[(String, Int)]() ++ List[(String, Int)]()
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  def pre(f: play.api.mvc.Request[Pre] => Future[play.api.mvc.Result]) = f

  /**
   * The handler sees the validated Input in place of the Pre body, while the request headers stay
   * as they were.
   */
  def apply(f: play.api.mvc.Request[Input] => Future[play.api.mvc.Result]) = { rp: play.api.mvc.Request[Pre] =>
    f(rp.map(_.input))
  }
  case class Pre(
    request: RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = List()
    /**
     * Since clist is empty, the check runs over no constraints, and being lazy it runs only on
     * first access.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }
}
