/*
 * Defines an authenticated action that takes one task id, read from JSON or from a data map, and
 * turns it into a CompleteIfPossibleCommand input. createPre bundles the request, the parsed input
 * and a DomainLogicRef fetched through Smile into a Pre that carries no constraints. builder hands
 * this object to the generic action builder, and apply adapts a handler that only needs the Input
 * so it can run on the Pre request.
 */
package cytevo.writer.task
import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc.RequestHeader
import com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand

trait CompleteIfPossibleActionTypes extends ActionTypes {
  override type Input = CompleteIfPossibleAction.Input
  override type Pre = CompleteIfPossibleAction.Pre
}

object CompleteIfPossibleAction extends Action[CompleteIfPossibleActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.completeIfPossible"
  val authenticate = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList: List[Nothing] = List()
  /**
   * Concatenating two empty lists, so no condition has a status code mapped.
   */
  val conditionStatusCodeList: List[(String, Int)] = (List()
    ++ List())

  case class Input(
    taskId: Id
  )
  extends ActionInput
  with SecuredPostable
  {
    val routerUrlFragment = "valey-api/task/complete-if-possible"

    /**
     * The request is not used here; only taskId is carried into the command input.
     */
    def toCommandInput(request: RequestHeader): CompleteIfPossibleCommand.Input = {
      new CompleteIfPossibleCommand.Input(
        taskId = taskId
      )
    }

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      // The null check avoids calling toString on a missing taskId.
      s"CompleteIfPossibleAction.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"})"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = {
        import me._
        Json.obj(
          "taskId" → Json.toJson(taskId)
        )
      }
    }

    def fromJson(json: JsObject) = {
      json.validate[Input]
    }

    /**
     * Only the "taskId" key is read and any other keys are ignored, so validation fails only when
     * that key is absent or not readable as an Id.
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "taskId").read[Id].map(Input(_))
    }
  }

  case class Pre(request: RequestHeader, input: CompleteIfPossibleAction.Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = {
      List[Constraint]()
    }
    /**
     * Being lazy, the (empty) constraint list is checked only when require is first read.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) = {
    new com.iteration3.smile.kplay.action.ActionBuilder[CompleteIfPossibleActionTypes](
      CompleteIfPossibleAction, 
      playActionBuilder,
      Map()
    )
  }

  override def createInput(data: Map[String, Any]) = {
    // The map goes through the same JSON reads, so it needs a "taskId" entry.
    Input.fromJson(MapUtil.toJson(data))
  }

  override def createPre(request: RequestHeader, input: Input) = new Pre(
    request,
    input,
    Smile.grab[DomainLogicRef])

  def pre(f: play.api.mvc.Request[Pre] ⇒ scala.concurrent.Future[play.api.mvc.Result]) = f

  /**
   * Wraps f so it receives the request with its Pre body replaced by the Input it holds.
   */
  def apply(f: play.api.mvc.Request[Input] ⇒ scala.concurrent.Future[play.api.mvc.Result]) = (rp: play.api.mvc.Request[Pre]) ⇒ f(rp.map(_.input))

}
