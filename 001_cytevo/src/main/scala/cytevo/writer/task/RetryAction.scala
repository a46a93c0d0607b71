/*
 * Defines the task "retry" action, which turns a request carrying one taskId into an Input.
 * createPre then bundles that Input with the request and a DomainLogicRef from Smile.grab into
 * Pre, and toCommandInput maps it to RetryCommand.Input. Handlers can take the full Pre through
 * pre, or only the Input through apply. Authentication is on, and no roles, constraints or
 * condition status codes are declared.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader}
import com.quamevex.valeydomain.commandset.task.RetryCommand
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.collection.immutable.Nil
import scala.concurrent.Future

object RetryAction extends Action[RetryActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  /**
   * The application's name.
   */
  override val appId = "CyteVo"

  /**
   * The Fully Qualified Action Name which includes the concept name,
   * application's name and the actual action name.
   */
  override val fqName = "writer::CyteVo::Task.retry"

  val authenticate: Boolean = true

  val roleList: List[String] = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None

  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[RetryActionTypes] = new ActionBuilder(this, playActionBuilder, Map())

  /**
   * The data map becomes JSON and goes through jsonReads, so a missing or wrongly typed taskId
   * gives a JsError, not an exception.
   */
  override def createInput(data: Map[String, Any]) = {
    Input.fromJson(MapUtil.toJson(data))
  }

  case class Input(taskId: Id) extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/task/retry"

    def toCommandInput(request: RequestHeader): RetryCommand.Input = RetryCommand.Input(taskId)

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * The null check lets an Input built directly with a null id still print.
     */
    override def toString(): String =
      "RetryAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"

  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]

    /**
     * Only "taskId" is read and other fields are ignored, matching the one-field jsonWrites so
     * toJson output parses back through fromJson.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[Id]
      ) map (Input(_))
  }

  override def createPre(request: RequestHeader, input: Input) = Pre(request, input, Smile.grab[DomainLogicRef])

  val conditionStatusCodeList: List[(String, Int)] = Nil

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist: List[Constraint] = Nil

    /**
     * Because it is lazy, the constraint check runs when require is first read, not when Pre is
     * built.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

  }

  /**
   * Returns f unchanged, for handlers that need the request or domainLogicRef from Pre.
   */
  def pre(f: play.api.mvc.Request[Pre] => Future[Result]) = f

  // Allow actions to be nested....
  //inner action starts here
  def apply(f: (Request[Input]) => Future[Result]) = { rp: Request[Pre] => f(rp.map(pre => pre.input))}
  //inner action ends here
}

trait RetryActionTypes extends ActionTypes {
  type Input = RetryAction.Input
  type Pre = RetryAction.Pre
}
