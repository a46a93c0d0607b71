//allowed: none
package cytevo.writer.task

import com.iteration3.Smile.grab
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.{Id, IdReads, IdWrites, IntReads, JsonReader}
import com.quamevex.valeydomain.commandset.task.ChangePriorityCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}
import cytevo.CyteVoObject

import scala.concurrent.Future

/**
 * Embed changePriorityCommand with app-specific params
 */
object ChangePriorityAction extends Action[ChangePriorityActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.changePriority"

  val authenticate = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList: List[Nothing] = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) =
    new ActionBuilder[ChangePriorityActionTypes](this, playActionBuilder, Map())

  /**
   * Converts the raw map to JSON with MapUtil and then validates it through Input.fromJson, so a
   * bad or missing field comes back as a JsError, not an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(taskId: Id, priority: Int) extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/task/change-priority"
    /**
     * whoDidIt is taken from the request itself, not from the posted JSON, so clients cannot set
     * it through the body.
     */
    def toCommandInput(request: RequestHeader): ChangePriorityCommand.Input = {
    ChangePriorityCommand.Input(
      taskId = taskId,
      priority = priority,
      whoDidIt = CyteVoObject.authUser(request)
)
    }

    /**
     * The cast holds because jsonWrites always builds its value with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Only taskId gets a null check, since priority is an Int and cannot be null.
     */
    override def toString(): String =
      "ChangePriorityAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) +
        "," + ("priority=" + priority.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "priority" -> Json.toJson(me.priority)
)
    }

    /**
     * A missing key or a wrong type gives a JsError, for example a priority of "high" fails at the
     * priority path.
     */
    def fromJson(json: JsObject): JsResult[Input] = json.validate(jsonReads)

    /**
     * Both fields are required, and combining them with `and` collects the errors from both paths
     * into one result.
     */
    implicit val jsonReads: Reads[Input] = (
(JsPath \ "taskId").read[Id] and
      (JsPath \ "priority").read[Int]
    )(Input.apply _)

  }

  /**
   * The DomainLogicRef is looked up with grab on each call.
   */
  override def createPre(request: RequestHeader, input: Input): Pre = new Pre(request, input, grab[DomainLogicRef])
  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist: List[Constraint] = List()

    /**
     * Since clist is empty, this is always an empty map; being lazy, it is computed only when
     * first read.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  /**
   * Joining two empty lists, so no condition maps to a status code.
   */
  val conditionStatusCodeList: List[(String, Int)] = List[(String, Int)]() ++ List[(String, Int)]()

  def pre(f: Request[Pre] => Future[Result]) = f
  /**
   * Adapts a handler that expects Input by mapping the request body from Pre to its input, so the
   * handler never sees the request header or domainLogicRef kept in Pre.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp => f(rp.map(_.input)) }

}

/**
 * Binds the abstract Input and Pre types of ActionTypes to the case classes of
 * ChangePriorityAction.
 */
trait ChangePriorityActionTypes extends ActionTypes {
  type Input = ChangePriorityAction.Input
  type Pre = ChangePriorityAction.Pre
}
