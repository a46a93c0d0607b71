package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsChecker._
import com.iteration3.smile.common._
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.task.PullAnyCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader}
import scala.concurrent.Future

/**
 * Endpoint metadata for the pull-any task action: it requires authentication but names no roles,
 * contextual checks or global interceptors.
 */
object PullAnyAction extends Action[PullAnyActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.pullAny"
  val authenticate = true
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = Nil
  val globalInterceptorList: scala.List[Nothing] = Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request,AnyContent]) = {
    new ActionBuilder[PullAnyActionTypes](
      action = this,
      playActionBuilder = playActionBuilder,
      handlerMap = Map[String, PartialFunction[Any, Future[Any]]]()
    )
  }

  /**
   * Converts the raw map to JSON with MapUtil and validates it with jsonReads. A missing or
   * non-string userName or fqFlowName gives a JsError instead of throwing.
   */
  override def createInput(data: scala.collection.immutable.Map[String,Any]) : JsResult[Input] = {
    Input.fromJson(MapUtil.toJson(data))
  }

  case class Input(
  
    userName : String, 
  
    fqFlowName : String
  
  ) extends ActionInput  with SecuredPostable{
    val routerUrlFragment = "valey-api/task/pull-any"

    /**
     * Copies both input fields into the command input by name.
     */
    def toCommandInput(request : RequestHeader): PullAnyCommand.Input = {
      new PullAnyCommand.Input(userName = this.userName,
      fqFlowName = this.fqFlowName
      )
    }

    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Handles each field's null case separately, because an Input built directly with null values,
     * rather than from JSON, would otherwise print through a null toString.
     */
    override def toString(): String =
      "PullAnyAction.Input(" +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) +
        "," +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) +
        ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "userName" -> me.userName,
        "fqFlowName" -> me.fqFlowName
      )
    }

    def fromJson(json: JsObject) = json.validate[Input]
    /**
     * Both fields are required strings. For example, {"userName":"a"} fails at the fqFlowName
     * path, so apply is never called.
     */
    implicit val jsonReads: Reads[Input] = (
          
      (JsPath \ "userName").read[String] and
      
      (JsPath \ "fqFlowName").read[String]
      
    )(Input.apply _)

  }
  
  /**
   * taskId defaults to None, so Output() carries no id.
   */
  case class Output(
  
    taskId : Option[Id] = None
  
  ) extends Jsonable {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }
  
  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "taskId" -> me.taskId
      )
    }
  }
  
  /**
   * Fetches the DomainLogicRef from Smile on every call and bundles it with the request and the
   * validated input.
   */
  override def createPre(request : RequestHeader, input: Input) = {
   Pre(
      request = request,
	  input = input,
      domainLogicRef = Smile.grab[DomainLogicRef]
    )
  }

  case class Pre(
    request : RequestHeader,
    input: Input,
    domainLogicRef : DomainLogicRef
  ) extends ActionPre[Input] {

    /**
     * No constraints are declared, so require is built from an empty list. Being lazy, it runs
     * only on first access.
     */
    def clist: scala.List[Constraint] =
      Nil

    lazy val require: Map[String, String] = checkConstraints(clist)
  }

  val conditionStatusCodeList: List[(String, Int)] = Nil ++
    Nil

  /**
   * Identity: the handler already takes the Pre request.
   */
  def pre(f: Request[Pre] => Future[Output]): Request[Pre] => Future[Output] = f

  /**
   * Adapts an Input-based handler by mapping the Pre body down to its input, which drops request
   * and domainLogicRef.
   */
  def apply(f: Request[Input] => Future[Output]): Request[Pre] => Future[Output] =
    rp => f(rp.map(pre => pre.input))
}

/**
 * Binds the abstract action types to this action's Input and Pre.
 */
trait PullAnyActionTypes extends ActionTypes {
  type Input = PullAnyAction.Input
  type Pre = PullAnyAction.Pre
}
