/*
 * Defines the start-task endpoint action. A parameter map is turned into JSON and read into an
 * Input that holds one taskId. That Input is wrapped in a Pre together with domain logic fetched
 * from the application context. The Pre has no constraints to check. Handlers are written against
 * Input, and apply adapts them to Pre requests, while toCommandInput hands the taskId to the
 * domain StartCommand input.
 */
package cytevo.writer.task
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder}
import play.api.mvc._
import play.api.libs.json._
import com.iteration3._
import smile.{Id, IdReads, IdWrites, JsonReader}
import smile.common.ConstraintsChecker
import smile.utils.MapUtil

import scala.concurrent.Future

// ---- Action ----

object StartAction extends Action[StartActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef
  case class Input(
    taskId: Id
  )  extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/task/start"

    /**
     * The request header is ignored and only taskId is copied, so every caller gets the same
     * command input.
     */
    def toCommandInput(request: RequestHeader): com.quamevex.valeydomain.commandset.task.StartCommand.Input = {

      new com.quamevex.valeydomain.commandset.task.StartCommand.Input(
        taskId
      )
    }

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Prints the literal null rather than calling toString on a null taskId, giving
     * StartAction.Input(taskId=null).
     */
    override def toString() = "StartAction.Input(" + s"""taskId=${if (taskId == null) "null" else taskId.toString}""" + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
    /**
     * Reads only the "taskId" field, so a body without it, or with a value Reads[Id] rejects,
     * yields a JsError instead of an Input.
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "taskId").read[Id].map(Input.apply _)
    }
  }

  /**
   * Map data goes through the same JSON reader, so both input paths share one validation rule.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(smile.utils.MapUtil.toJson(data))
  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef)
       extends ActionPre[Input] {

    /* CONSTRAINTS CHECK */
    def clist = {
      import com.iteration3.smile.common.Constraint
      // The list is empty, so require runs the checker over no constraints.
      List[Constraint](
      )
    }
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }

  // the domain logic is looked up from the application context
  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.start"
  /**
   * Authentication is on while roleList stays empty, so no role is named here.
   */
  val authenticate: Boolean = true
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List[String]()
  val globalInterceptorList: List[Nothing] = List()
  val conditionStatusCodeList: List[(String, Int)] = List[(String, Int)]() ++ List[(String, Int)](
  )

  /**
   * アクションビルダーを作成します。
   */
  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): com.iteration3.smile.kplay.action.ActionBuilder[StartActionTypes] = new com.iteration3.smile.kplay.action.ActionBuilder[StartActionTypes](this, playActionBuilder, Map[String, Any]())

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * Narrows each Pre request to its input, so the handler sees Request[Input] where the framework
   * supplies Request[Pre].
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp => f(rp.map { pre => pre.input }) }
}

trait StartActionTypes extends ActionTypes {
  type Input = StartAction.Input
  type Pre = StartAction.Pre
}
