/*
 * Declares an authenticated POST that assigns a task to a named user. The body needs taskId as an
 * Id and toUserName as a string, while whoDidItUserName is optional. toCommandInput builds an
 * AssignCommand.Input from taskId, toUserName and the user that cytevo.CyteVoObject.authUser
 * derives from the request. createPre adds a DomainLogicRef from Smile.grab, and apply or pre
 * adapt the Future[Result] handler.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader}
import com.quamevex.valeydomain.commandset.task.AssignCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

object AssignAction extends Action[AssignActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.assign"

  val authenticate: Boolean = true

  val roleList: List[String] = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None

  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil
  val conditionStatusCodeList: List[(String, Int)] = Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[AssignActionTypes] = new ActionBuilder(this, playActionBuilder, Map())

  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  /**
   * whoDidItUserName defaults to None and is carried through JSON. The command, however, takes the
   * acting user from the request.
   */
  case class Input(taskId: Id, toUserName: String, whoDidItUserName: Option[String] = None) extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/task/assign"

    /**
     * The request header matters here: the acting user comes from authUser(request), whatever
     * whoDidItUserName the input held.
     */
    def toCommandInput(request: RequestHeader): AssignCommand.Input = AssignCommand.Input(taskId = taskId, toUserName = toUserName, whoDidItUserName = cytevo.CyteVoObject.authUser(request))

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * whoDidItUserName prints through Option's toString, so it shows as None or Some(name).
     */
    override def toString(): String =
      "AssignAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
        (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      // whoDidItUserName is always written, as JSON null when it is None, so the output always has
      // all three keys.
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "toUserName" -> Json.toJson(me.toUserName),
        "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * readNullable gives None for a missing key or a JSON null. taskId and toUserName must be
     * present, and errors on several paths are reported together.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "toUserName").read[String] and
      (JsPath \ "whoDidItUserName").readNullable[String]
    )(Input.apply _)
  }

  override def createPre(request: RequestHeader, input: Input) = Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist: List[Constraint] = Nil

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  }

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * rp.map swaps the Pre body for its Input while the request header stays available to
   * toCommandInput.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => f(rp.map(_.input))
}

trait AssignActionTypes extends ActionTypes {
  type Input = AssignAction.Input
  type Pre = AssignAction.Pre
}
