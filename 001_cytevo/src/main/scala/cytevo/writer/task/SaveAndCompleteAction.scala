/*
 * Defines an authenticated, SecuredPostable action that carries a task id and an output JSON
 * string and turns them into a SaveAndCompleteCommand input. Raw request data arrives as a Map, is
 * converted to JSON and validated by the Reads in the Input companion. createPre then pairs the
 * request and the validated input with a DomainLogicRef taken from Smile.grab. apply adapts a
 * handler over Input into one over Pre. The role, interceptor, constraint and status-code lists
 * are empty here.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.JsonReader
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, SecuredPostable}
import play.api.libs.json.{JsResult, JsPath, Reads, JsObject, Json, Writes}
import play.api.libs.functional.syntax._
import play.api.mvc.{ActionBuilder => PlayActionBuilder, AnyContent, Request, RequestHeader, Result}
import com.iteration3.smile.utils.MapUtil
import scala.concurrent.Future

import com.iteration3.smile.Id
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites

import com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand

object SaveAndCompleteAction extends Action[SaveAndCompleteActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.saveAndComplete"
  val authenticate = true

  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList = List(
)

def builder(playActionBuilder: PlayActionBuilder[Request, AnyContent]): ActionBuilder[SaveAndCompleteActionTypes] = {
  new ActionBuilder[SaveAndCompleteActionTypes](this, playActionBuilder, Map())
}

  // A missing or mistyped taskId or outputJson field gives a JsError result instead of throwing.
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(taskId: Id, outputJson: String) extends ActionInput
    with SecuredPostable {

    val routerUrlFragment = "valey-api/task/save-and-complete"

    
    /**
     * The request header is ignored, so the command input depends only on the two body fields.
     */
    def toCommandInput(request: RequestHeader): SaveAndCompleteCommand.Input = {
      SaveAndCompleteCommand.Input(taskId, outputJson)
    }

    def toJson: JsObject = {
      // The cast holds because the implicit Writes below always builds its result with Json.obj.
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * Null fields are printed as "=null" rather than calling toString on them.
     */
    override def toString(): String = {
      "SaveAndCompleteAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) + ")"
    }
    
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "outputJson" -> Json.toJson(me.outputJson)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * Uses the same field names as jsonWrites, so the output of toJson can be read back by
     * fromJson.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[Id] and
      (JsPath \ "outputJson").read[String]
      )(Input.apply _)
  }

  override def createPre(request: RequestHeader, input: Input): Pre = {
    Pre(request, input, Smile.grab[DomainLogicRef])
  }

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    /**
     * Being lazy, the constraint check runs once, on first access, over whatever clist returns.
     */
    lazy val require: Map[String,String] = {
      ConstraintsChecker.checkConstraints(clist)
    }

    def clist : List[Constraint] = {
          List(
      ) 
    }

  }

  val conditionStatusCodeList : List[(String, Int)] = List(
  ) ++ List(
  )

  // Returns the handler unchanged, for handlers that need the whole Pre.
  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  // rp.map keeps the request headers and swaps the Pre body for its Input before calling f.
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = (rp: Request[Pre]) =>  f(rp.map(p => p.input))
}

trait SaveAndCompleteActionTypes extends com.iteration3.smile.kplay.action.ActionTypes {
  type Input = cytevo.writer.task.SaveAndCompleteAction.Input
  type Pre = cytevo.writer.task.SaveAndCompleteAction.Pre
}
