/*
 * Handles the authenticated "proceed" task request, whose JSON body holds a single "taskId".
 * Request data is validated into an Input, which is then wrapped together with the request header
 * and a DomainLogicRef grabbed from Smile into a Pre. Input converts to the domain ProceedCommand
 * input. apply lets a handler written against Request[Input] run on Request[Pre].
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.utils._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.common._

import play.api.libs.json._

import play.api.mvc._

import scala.concurrent.Future

object ProceedAction extends Action[ProceedActionTypes] { self =>

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId: String = "CyteVo"
  val fqName: String = "writer::CyteVo::Task.proceed"
  val authenticate: Boolean = true
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil
  val conditionStatusCodeList: List[(String, Int)] = Nil ++ Nil

   def builder(
    playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]
  ): ActionBuilder[ProceedActionTypes] = {
    new ActionBuilder[ProceedActionTypes](
      action = self,
      actionBuilder = playActionBuilder,
      argumentMap = Map()
    )
  }

  /**
   * The map is turned into JSON and validated, so a missing or malformed taskId comes back as a
   * JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(
    taskId: Id
  ) extends ActionInput with SecuredPostable {

    val routerUrlFragment: String = "valey-api/task/proceed"

    /**
     * The request header is not read; only taskId is copied into the command input.
     */
    def toCommandInput(request: RequestHeader): com.quamevex.valeydomain.commandset.task.ProceedCommand.Input = {
      com.quamevex.valeydomain.commandset.task.ProceedCommand.Input(
        taskId = taskId
      )
    }

    def toJson: JsObject = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }

    /**
     * The explicit null check keeps toString from throwing when taskId is null.
     */
    override def toString: String =
      "ProceedAction.Input(" +
      (if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString())) +
      ")"

  }

  object Input extends JsonReader[Input] {

    def fromJson(json: JsObject): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * Writes and Reads use the same "taskId" key, so toJson output can be read back by fromJson.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
          Json.obj(

        "taskId" -> Json.toJson(me.taskId)(IdWrites)
          )
        }
    }

    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[Id](IdReads).map(Input.apply _)
    )

  }

  override def createPre(request: RequestHeader, input: Input): Pre = {
    Pre(
      request = request,
      input = input,
      domainLogicRef = Smile.grab[DomainLogicRef]
    )
  }

  case class Pre(
    request: RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef
  ) extends ActionPre[Input] {

    def clist: List[Constraint] =
      Nil

    /**
     * Lazy, so constraints are checked only on first access; clist is empty here.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  }

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = rp => {
    // map swaps the Pre body for its Input and keeps the rest of the request.
    f(rp.map(_.input))
  }

}

trait ProceedActionTypes extends ActionTypes {
  type Input = ProceedAction.Input
  type Pre = ProceedAction.Pre
}
