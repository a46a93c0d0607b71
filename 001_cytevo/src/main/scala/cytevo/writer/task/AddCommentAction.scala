/*
 * Defines the web action that adds a comment to a task. Request data is converted to JSON and
 * validated into a typed Input. createPre then wraps the request, the input and a DomainLogicRef
 * into a Pre. Input also turns itself into an AddCommentCommand input. apply lets a handler
 * written against Input run on a Pre request.
 */
package cytevo.writer.task

import com.iteration3.smile.kplay.action._
import com.iteration3.smile.common.Constraint
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdReads, IdWrites}
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.quamevex.valeydomain.commandset.task.AddCommentCommand
import scala.concurrent.Future

object AddCommentAction extends Action[AddCommentActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef
  val appId: String = "CyteVo"
  val fqName: String = "writer::CyteVo::Task.addComment"
  val authenticate: Boolean = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList: List[Nothing] = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[AddCommentActionTypes] =
    new ActionBuilder[AddCommentActionTypes](this, playActionBuilder, Map())

  // Input case class
  case class Input(taskId:Id, comment:String, userName:String) extends ActionInput with SecuredPostable {


    val routerUrlFragment: String = "valey-api/task/add-comment"

    /**
     * The request header is ignored; the three fields are copied as they are into the command
     * input.
     */
    def toCommandInput(request: RequestHeader):AddCommentCommand.Input = {
      new AddCommentCommand.Input(taskId, comment, userName)
    }
    /**
     * The cast holds because jsonWrites always builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * A null field prints as "name=null" instead of failing on toString.
     */
    override def toString(): String = "AddCommentAction.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (comment == null) "comment=null" else "comment=" + comment.toString) + "," +
      (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
  }

  object Input extends com.iteration3.smile.JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "comment" -> Json.toJson(me.comment),
        "userName" -> Json.toJson(me.userName)
      )
    }
    def fromJson(json: JsObject): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * All three keys are required; a missing key or a wrong type yields a JsError rather than an
     * Input.
     */
    implicit val jsonReads : Reads[Input] = (
      (JsPath \ "taskId").read[Id] and
        (JsPath \ "comment").read[String] and
        (JsPath \ "userName").read[String]
      )(Input.apply _)
  }

  /**
   * The map is first turned into a JsObject, so a map without "userName" comes back as a JsError
   * from fromJson.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))
  override def createPre(request: RequestHeader, input:Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

  case class Pre(
             request: RequestHeader,
             input: Input,
             domainLogicRef: DomainLogicRef
             ) extends ActionPre[Input] {

    /**
     * The list is empty, so the checker runs over no constraints at all.
     */
    def clist: List[Constraint] = List[Constraint](
    )

    /**
     * Lazy, so the constraint check runs only when require is first read.
     */
    lazy val require : Map[String,String] = {
      com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)
    }
  }

  /**
   * Both lists are empty, so no condition is mapped to a status code.
   */
  val conditionStatusCodeList: List[(String, Int)] = List(
  ) ++ List(
  )

  /**
   * The handler is returned unchanged.
   */
  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  // Adapts a handler of the input request to a handler of the pre request
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { r =>
    // r.map keeps the request header and replaces the Pre body with its input.
    f(r.map(x => x.input))
  }
}

trait AddCommentActionTypes extends ActionTypes {
  type Input = cytevo.writer.task.AddCommentAction.Input
  type Pre = cytevo.writer.task.AddCommentAction.Pre
}
