/*
 * Defines a web action that takes a flow id, task name, comment and user name, builds an Input
 * from a map by way of JSON, then wraps that Input with the request and a DomainLogicRef from
 * Smile into a Pre. The Input can also be turned into the matching AddCommentToTaskCommand input.
 * Pre checks an empty constraint list. The apply method lets a handler written against
 * Request[Input] run on Request[Pre] by mapping each request body to its input. Authentication is
 * off and no roles or interceptors are configured.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{ AnyContent, Request, RequestHeader, Result }

import scala.concurrent.Future

object AddCommentToTaskAction extends Action[AddCommentToTaskActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"

  val fqName = "writer::CyteVo::Flow.addCommentToTask"

  val authenticate = false

  val roleList = List[String]()

  val allowed: Option[Boolean] =
    None

  val orConnector: Option[Boolean] =
    None

  val contextualList =
    List[String]()

  val globalInterceptorList = List[Nothing]()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = new ActionBuilder[AddCommentToTaskActionTypes](this, playActionBuilder, Map())

  /**
   * The map is turned into JSON by MapUtil.toJson and then validated through jsonReads, so a
   * missing or mistyped field gives a JsError instead of an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(
    flowId: Id,
    taskName: String,
    comment: String,
    userName: String)
      extends ActionInput with Postable {

    val routerUrlFragment = "valey-api/flow/add-comment-to-task"

    /**
     * Copies the four fields one-to-one into the command's Input; the request header is not read.
     */
    def toCommandInput(request: RequestHeader) =
      com.quamevex.valeydomain.commandset.flow.AddCommentToTaskCommand.Input(
        flowId = this.flowId,
        taskName = this.taskName,
        comment = this.comment,
        userName = this.userName)

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields are printed as literal "name=null" rather than having toString called on them,
     * e.g. a null comment prints "comment=null".
     */
    override def toString(): String =
      "AddCommentToTaskAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        (if (comment == null) "comment=null" else "comment=" + comment.toString) + "," +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject =
        Json.obj(
          "flowId" -> me.flowId,
          "taskName" -> me.taskName,
          "comment" -> me.comment,
          "userName" -> me.userName)
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]

    /**
     * All four keys are required; validation fails if any is absent or has the wrong JSON type.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "taskName").read[String] and
      (JsPath \ "comment").read[String] and
      (JsPath \ "userName").read[String])(Input.apply(_,_,_,_))
  }

  /**
   * Smile.grab resolves the DomainLogicRef each time a Pre is created.
   */
  override def createPre(request: RequestHeader, input: Input): Pre =
    Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(
    request: RequestHeader,
    input: AddCommentToTaskAction.Input,
    domainLogicRef: DomainLogicRef)
      extends ActionPre[AddCommentToTaskAction.Input] {

    def clist: List[Constraint] =
      List[Constraint]()

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  val conditionStatusCodeList: List[(String, Int)] =
    List[(String, Int)]()

  /**
   * Returns the handler unchanged, adding no step before it.
   */
  def pre(f: Request[Pre] => Future[Result]) =
    f

  /**
   * For example, a request whose body is Pre(req, input, ref) reaches f as a request whose body is
   * just input.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] =
    rp => f(rp.map(_.input))
}

trait AddCommentToTaskActionTypes extends ActionTypes {
  type Input = AddCommentToTaskAction.Input
  type Pre = AddCommentToTaskAction.Pre
}
