/*
 * Describes the remove-tag task action: a JSON map with a task id and a tag key is validated into
 * Input, wrapped with the request header and a domain logic reference into Pre, and a handler
 * written against Input is adapted to run on Pre. The action requires authentication, lists no
 * roles, contextuals or interceptors, and Pre carries an empty constraint list.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.Result

import scala.concurrent._

/**
 * The controller action.
 */
object RemoveTagAction extends Action[RemoveTagActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  
  val fqName = "writer::CyteVo::Task.removeTag"

  val authenticate = true

  val roleList: List[String] = List()

  val allowed: Option[Boolean] = None

  val orConnector: Option[Boolean] = None

  val contextualList: List[String] = List()

  val globalInterceptorList: List[Nothing] = Nil

  val conditionStatusCodeList = List[(String, Int)]() ++ Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) = new ActionBuilder[RemoveTagActionTypes](this, playActionBuilder, Map())

  def pre(f: play.api.mvc.Request[Pre] => Future[Result]): play.api.mvc.Request[Pre] => Future[Result] = f

  /**
   * Pre is created once per request, and the domain logic reference is fetched through Smile.grab
   * at that moment.
   */
  override def createPre(request: play.api.mvc.RequestHeader, input: Input) = new Pre(request, input, Smile.grab[DomainLogicRef])

  /**
   * The map is turned into a JsObject and validated, so a missing or mistyped field yields a
   * JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  /**
   * Maps the request body from Pre to its input, so the handler sees the same headers but only the
   * parsed Input.
   */
  def apply(f: play.api.mvc.Request[Input] => Future[Result]) = { rp: play.api.mvc.Request[Pre] => f(rp.map { pre => pre.input }) }
  
  case class Input(taskId: Id, key: String) extends ActionInput with SecuredPostable {
  
    val routerUrlFragment = "valey-api/task/remove-tag"
  
    def toCommandInput(request: play.api.mvc.RequestHeader): com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Input = {
      
      com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Input(taskId, key)
    }
  
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * A null field prints as "=null", so Input(t, "red") gives "RemoveTagAction.Input(taskId=" + t
     * + ",key=red)".
     */
    override def toString(): String =
      "RemoveTagAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) +
        "," +
        (if (key == null) "key=null" else "key=" + key.toString) +
        ")"
  }
  
  object Input extends JsonReader[Input] {
    
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      
      def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId), "key" -> Json.toJson(me.key))
    }
    
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
    
    /**
     * Both fields are required, and key must be a JSON string.
     */
    implicit val jsonReads: Reads[Input] = {
  
      (
        (JsPath \ "taskId").read[Id] and
        (JsPath \ "key").read[String]
      )(Input.apply _)
    }
  }
  
  case class Pre(request: play.api.mvc.RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
  
    def clist: List[Constraint] = List()
  
    /**
     * Being lazy, the check runs on first access only.
     */
    lazy val require = {
      
      ConstraintsChecker.checkConstraints(clist)
    }
  }


}

trait RemoveTagActionTypes extends ActionTypes {
  /**
   * These aliases bind the generic action types to this object's own Input and Pre.
   */
  type Input = cytevo.writer.task.RemoveTagAction.Input
  type Pre = cytevo.writer.task.RemoveTagAction.Pre
}
