/*
 * Declares the task save action. Input holds a task id and a JSON string, turns into the domain
 * SaveCommand input, and reads and writes JSON under the keys taskId and dataJson. createInput
 * parses a field map into Input, and createPre wraps it with the request and a DomainLogicRef into
 * Pre. apply lets a handler written for Input serve a Pre request.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.kplay.action._
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}

import scala.concurrent.Future
import com.iteration3.smile.utils.MapUtil

trait SaveActionTypes extends ActionTypes {
  type Input = SaveAction.Input
  type Pre = SaveAction.Pre
}

object SaveAction extends Action[SaveActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  case class Input(taskId: Id, dataJson: String) extends ActionInput with SecuredPostable {
    def toCommandInput(request: RequestHeader) = {
      new com.quamevex.valeydomain.commandset.task.SaveCommand.Input(taskId, dataJson)
    }

    val routerUrlFragment = "valey-api/task/save"

    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * Each field is null-checked, so Input(null, "{}") prints
     * SaveAction.Input(taskId=null,dataJson={}).
     */
    override def toString(): String =
      "SaveAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) +
        "," +
        (if (dataJson == null) "dataJson=null" else "dataJson=" + dataJson.toString) +
        ")"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "dataJson" -> Json.toJson(me.dataJson))
    }

    /**
     * Yields a JsError when taskId or dataJson is absent or of the wrong type, using jsonReads
     * below.
     */
    def fromJson(json: JsObject): JsResult[Input] = {
      json.validate[Input]
    }
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "dataJson").read[String])(Input.apply _)
  }

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[SaveActionTypes#Input] {
    def clist: List[Constraint] = List()
    /**
     * Lazy, so the check runs on first access; with clist empty there are no constraints to check.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }

  def pre(f: Request[SaveActionTypes#Pre] => Future[Result]) = f
  /**
   * Maps the request body from Pre to its input, so the handler sees only the Input.
   */
  def apply(f: Request[SaveActionTypes#Input] => Future[Result]): Request[SaveActionTypes#Pre]=>Future[Result] = rp => f(rp.map(_.input))

  /**
   * Converts the field map to JSON with MapUtil, then validates it the same way fromJson does.
   */
  override def createInput(data: Map[String, Any]): JsResult[SaveActionTypes#Input] = Input.fromJson(MapUtil.toJson(data))
  /**
   * Fetches the DomainLogicRef from Smile on every call.
   */
  override def createPre(request: RequestHeader, input: SaveActionTypes#Input) = new Pre(request, input, Smile.grab[DomainLogicRef])

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, play.api.mvc.AnyContent]) =
    new ActionBuilder(this, playActionBuilder, Map())

  val appId: String  = "CyteVo"
  val fqName: String = "writer::CyteVo::Task.save"

  /**
   * Authentication is required, but no roles, contextual entries or interceptors are configured.
   */
  val authenticate: Boolean = true

  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean]=  None

  val contextualList: List[String] = List()

  val globalInterceptorList = List()
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()
}
