/*
 * Defines the request action that resumes one task, identified by a single taskId. Incoming data
 * arrives as a map, is turned into JSON and validated into Input. createPre then pairs the request
 * and that Input with a DomainLogicRef obtained from Smile.grab. Input.toCommandInput maps the
 * same id onto ResumeCommand.Input for the command layer.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.task.ResumeCommand
import play.api
import play.api.libs.json.{JsObject, JsPath, JsResult, Json, Reads, Writes}
import play.api.mvc.{Request, RequestHeader, Result}

import scala.collection.immutable.{List, Map}
import scala.concurrent.Future

object ResumeAction extends Action[ResumeActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef
  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.resume"

  val authenticate = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList = List()
  val conditionStatusCodeList: List[(String, Int)] = List()

  def builder(playActionBuilder: api.mvc.ActionBuilder[Request,play.api.mvc.AnyContent]) = ActionBuilder[ResumeActionTypes](this, playActionBuilder, Map())

  /**
   * The map is converted to JSON and validated, so a missing or unreadable taskId comes back as a
   * JsError inside the JsResult, not as a thrown exception.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * Adapts a handler written against Input by narrowing each request body from Pre to its input,
   * so that handler never sees the request header copy or domainLogicRef.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = (rp: Request[Pre]) => f(rp.map(p => p.input))

  case class Input(taskId: Id) extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/task/resume"

    def toCommandInput(request: RequestHeader) = ResumeCommand.Input(taskId)

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Guards against a null id, so Input(null) prints "ResumeAction.Input(taskId=null)" instead of
     * failing.
     */
    override def toString(): String =
      "ResumeAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      // Writes and reads share the "taskId" key and the IdWrites/IdReads pair, so toJson output
      // validates back through fromJson.
      def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId)(IdWrites))
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]

    implicit val jsonReads: Reads[Input] = (JsPath \ "taskId").read(IdReads).map(Input.apply)
  }

  case class Pre(request: RequestHeader, input: ResumeAction.Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    /**
     * The list is empty, so require has no constraints to check, and being lazy it runs only when
     * first read.
     */
    def clist: List[Constraint] = List[Constraint]()

    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }

}

trait ResumeActionTypes extends ActionTypes {
  type Input = ResumeAction.Input
  type Pre = ResumeAction.Pre
}
