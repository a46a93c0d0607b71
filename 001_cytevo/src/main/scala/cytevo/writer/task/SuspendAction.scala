/*
 * Defines the web action that suspends a task. It turns raw request data into an `Input` holding a
 * task id and an optional reason. That input is wrapped in a `Pre` together with a
 * `DomainLogicRef` obtained from `Smile.grab`, and then mapped onto `SuspendCommand.Input`.
 * `apply` lets a handler written for `Input` run on a `Pre` request.
 */
package cytevo.writer.task

import com.quamevex.valeydomain.commandset.task._
import play.api.libs.functional.syntax._
import scala.concurrent.Future
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc.{ActionBuilder =>PlayActionBuilderFromPlayMvc, Action => _, _}

object SuspendAction extends Action[SuspendActionTypes] {

  def builder(playActionBuilder: PlayActionBuilderFromPlayMvc[Request,AnyContent] ) = ActionBuilder(SuspendAction, playActionBuilder, Map())


  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"

  val fqName = "writer::CyteVo::Task.suspend"

  val authenticate = true

  val roleList = List[String]()

  val allowed: Option[Boolean]  = None

  val orConnector: Option[Boolean] = None

  val contextualList = List[String]()

  val globalInterceptorList = List()

  val conditionStatusCodeList: List[(String, Int)] = List()

  /**
   * Serializes the map to JSON first and then validates it with `jsonReads`, so bad data comes
   * back as a `JsError` rather than an exception.
   */
  override def createInput( data: Map[String, Any]): JsResult[Input] = Input.fromJson( MapUtil.toJson( data))
  case class Input(
    taskId: Id,
    reason:  Option[String] = None) extends ActionInput with SecuredPostable {

    val routerUrlFragment = "valey-api/task/suspend"

    /**
     * The request header is not used; both fields are copied one-to-one.
     */
    def toCommandInput( request: RequestHeader): SuspendCommand.Input = {

      SuspendCommand.Input(
        taskId,
        reason
      )
    }

    /**
     * The cast always succeeds because `jsonWrites` always builds a `Json.obj`.
     */
    def toJson: JsObject = Json.toJson( this).asInstanceOf[JsObject]
    /**
     * Null fields are printed as "name=null", so calling `toString` on them does not throw.
     */
    override def toString = s"SuspendAction.Input(${ if ( taskId == null) "taskId=null" else s"taskId=${taskId.toString}"},${ if ( reason == null) "reason=null" else s"reason=${reason.toString}"})"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
                                              "taskId" -> Json.toJson( me.taskId),
                                              "reason" -> Json.toJson( me.reason))
    }

    def fromJson( json: JsObject): JsResult[Input] = json.validate[Input]
    /**
     * A missing or null "reason" reads as `None`, while a missing "taskId" makes validation fail.
     */
    implicit val jsonReads: Reads[Input] = (
      ((JsPath \ "taskId").read[Id](IdReads) and
      (JsPath \ "reason").readNullable[ String])(Input.apply _))
  }

  override def createPre( request: RequestHeader, input: Input) = Pre( request, input, Smile.grab[DomainLogicRef])
  case class Pre(
    request: RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist = List[Constraint](
    )

    /**
     * `clist` is empty here, and `require` is computed only on first access.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints( clist)
  }

  /**
   * This is the identity function, for handlers already written against `Pre`.
   */
  def pre( f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  // Adapts a handler on the plain input to one on the pre-processed request
  def apply( f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp => f( rp map { _.input}) }
}
trait SuspendActionTypes extends ActionTypes  { 
    type Input = cytevo.writer.task.SuspendAction.Input
    type Pre = cytevo.writer.task.SuspendAction.Pre
}
