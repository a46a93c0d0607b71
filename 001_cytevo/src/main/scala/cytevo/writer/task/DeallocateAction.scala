/*
 * Declares an authenticated POST that deallocates one task by taskId. createInput turns the
 * parameter map into JSON, which must carry taskId as an Id and may carry whoDidItUserName.
 * toCommandInput sends the taskId, with the user from cytevo.CyteVoObject.authUser on the request,
 * to DeallocateCommand.Input. createPre adds a DomainLogicRef from Smile.grab, and apply or pre
 * adapt a Future[Result] handler to the Request[Pre] form.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader}
import com.quamevex.valeydomain.commandset.task.DeallocateCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

object DeallocateAction extends Action[DeallocateActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.deallocate"

  /**
   * Authentication is required; no roles, contextual roles, interceptors or status mappings are
   * declared.
   */
  val authenticate: Boolean = true

  val roleList: List[String] = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None

  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil
  val conditionStatusCodeList: List[(String, Int)] = Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[DeallocateActionTypes] = new ActionBuilder(this, playActionBuilder, Map())

  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  /**
   * whoDidItUserName is accepted and echoed by toJson, but it is not passed to the command.
   */
  case class Input(taskId: Id, whoDidItUserName: Option[String] = None) extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/task/deallocate"

    /**
     * The acting user comes from the request, so the same Input yields different commands for
     * different signed-in users.
     */
    def toCommandInput(request: RequestHeader): DeallocateCommand.Input = DeallocateCommand.Input(taskId = taskId, whoDidItUserName = cytevo.CyteVoObject.authUser(request))

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      "DeallocateAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      // None is written as JSON null, so both keys always appear. readNullable turns that null
      // back into None, so toJson output parses back through fromJson.
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * Only taskId is required; a body that carries taskId alone parses with whoDidItUserName set
     * to None.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "whoDidItUserName").readNullable[String]
    )(Input.apply _)
  }

  override def createPre(request: RequestHeader, input: Input) = Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist: List[Constraint] = Nil

    /**
     * require is lazy and built from an empty clist, so the check runs at most once per Pre and
     * only if require is read.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  }

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * rp.map swaps the Pre body for its Input and keeps the request header.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => f(rp.map(_.input))
}

trait DeallocateActionTypes extends ActionTypes {
  type Input = DeallocateAction.Input
  type Pre = DeallocateAction.Pre
}
