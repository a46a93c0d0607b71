/*
 * Defines the web action that completes a task by id. Request data becomes an Input, which is
 * wrapped with the request and a grabbed DomainLogicRef into a Pre whose constraint list is empty.
 * apply turns a handler on Input into one on Pre by mapping the request body. Input also builds
 * the task CompleteCommand input and serialises itself to JSON.
 */
package cytevo.writer.task

import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.common._
import com.iteration3.Smile
import com.quamevex.valeydomain.commandset.task
import com.iteration3.smile.utils.MapUtil

object CompleteAction extends Action[CompleteActionTypes] {
  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.complete"
  val authenticate = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef
  val globalInterceptorList = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]): ActionBuilder[CompleteActionTypes] =
    new ActionBuilder(this, playActionBuilder, Map())

  /**
   * The map goes through JSON and validate, so a missing or ill-typed taskId yields a JsError
   * instead of throwing.
   */
  override def createInput(data: Map[String, Any]) =
    Input.fromJson(MapUtil.toJson(data))

  case class Input(
    taskId: Id) extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/task/complete"

    def toCommandInput(request: play.api.mvc.RequestHeader) = {
      task.CompleteCommand.Input(
        taskId = taskId)
    }

    def toJson = play.api.libs.json.Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    override def toString(): String =
      // A null taskId is printed literally, since calling toString on it would throw.
      s"CompleteAction.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"})"
  }

  object Input extends JsonReader[Input] {
    import play.api.libs.json._
    import play.api.libs.json.Reads._

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId))
      }
    }

    def fromJson(json: JsObject) = json.validate[Input](Input.jsonReads)

    /**
     * Only "taskId" is read and other keys are ignored, matching the single field jsonWrites
     * emits.
     */
    implicit val jsonReads: Reads[Input] = {
      (
        (JsPath \ "taskId").read[Id]) map {
          case (
            taskId) =>
            Input(
              taskId = taskId)
        }
    }
  }

  override def createPre(request: play.api.mvc.RequestHeader, input: Input) = {
    Pre(
      request = request,
      input = input,
      domainLogicRef = Smile.grab[DomainLogicRef])
  }

  case class Pre(
    request: play.api.mvc.RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist = List[Constraint]()

    /**
     * Being lazy, the check runs only when require is first read, not when Pre is built.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }

  val conditionStatusCodeList = List[(String, Int)]() ++ List()

  def pre(f: play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result]) = {
    f
  }

  def apply(f: play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result]) = {
    (rp: play.api.mvc.Request[Pre]) =>
      // The request is kept but its body is swapped from Pre to Pre.input, so the handler never
      // sees domainLogicRef.
      f { rp map (_.input) }
  }
}
