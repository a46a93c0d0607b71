package cytevo.writer.task

import play.api.mvc.Result
import play.api.libs.functional.syntax._
import com.iteration3.Smile
import com.quamevex.valeydomain.commandset.task.CancelCommand

import scala.concurrent.Future

object CancelAction extends com.iteration3.smile.kplay.action.Action[CancelActionTypes] {

  // ACTION DOMAIN xseSmdke1Swg bgn

  // Domain name - "Task"
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef  // Type declaration

  // ACTION DOMAIN xseSmdke1Swg end

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.cancel"
  val authenticate = true

  // AUTHORIZATION AREA x8kNdiSw5u7yXJL bgn

  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None

  // xBJB4pSrISfzBog bgn
  
  val contextualList = List[String]()
  
  // xBJB4pSrISfzBog end

  val globalInterceptorList: List[Nothing] = List(
  )
  // AUTHORIZATION AREA x8kNdiSw5u7yXJL end

  // ACTION BUILDER AREA xaoSVwevsod bgn
  def builder(
    playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]
  ): com.iteration3.smile.kplay.action.ActionBuilder[CancelActionTypes] = com.iteration3.smile.kplay.action.ActionBuilder[CancelActionTypes](
    this,
    playActionBuilder,
    Map[String, Any]()
  )
  // ACTION BUILDER AREA xaoSVwevsod end

  // ACTION JSON INPUT AREA xSMJfOmOhHq bgn
  override def createInput(data: Map[String, Any]): play.api.libs.json.JsResult[Input] =
    Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
  // ACTION JSON INPUT AREA xSMJfOmOhHq end

  // ACTION INPUT AREA x6MmRpQ7GDs bgn
  case class Input (
    taskId : com.iteration3.smile.Id,
    reason : Option[String] = None,
    whoDidIt : Option[String] = None
  ) extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.SecuredPostable {

    val routerUrlFragment = "valey-api/task/cancel"

    def toCommandInput(request: play.api.mvc.RequestHeader) = CancelCommand.Input(taskId=taskId, reason=reason, whoDidIt=cytevo.CyteVoObject.authUser(request))
    def toJson: play.api.libs.json.JsObject = play.api.libs.json.Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    override def toString(): String =
      "CancelAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
        (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + ")"
  }
  object Input extends com.iteration3.smile.JsonReader[Input] {
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input):play.api.libs.json.JsObject = play.api.libs.json.Json.obj(
        "taskId" -> play.api.libs.json.Json.toJson(me.taskId)(com.iteration3.smile.IdWrites),     //  Id
        "reason" -> play.api.libs.json.Json.toJson(me.reason),
        "whoDidIt" -> play.api.libs.json.Json.toJson(me.whoDidIt)
      )
    }
    def fromJson(json: play.api.libs.json.JsObject) = json.validate[Input]
    implicit val jsonReads: play.api.libs.json.Reads[Input] = (
      (play.api.libs.json.JsPath \ "taskId").read[com.iteration3.smile.Id](com.iteration3.smile.IdReads) and    //  Id
      (play.api.libs.json.JsPath \ "reason").readNullable[String] and
      (play.api.libs.json.JsPath \ "whoDidIt").readNullable[String]
    )(Input.apply _)
  }
  // ACTION INPUT AREA x6MmRpQ7GDs end

  // ON PRE AREA xrp4ZCsfBIT bgn
  override def createPre(request: play.api.mvc.RequestHeader, input: Input): Pre = Pre(
    request,
    input,
    Smile.grab[DomainLogicRef]
  )

  // ON PRE AREA xrp4ZCsfBIT end

  // CONDITION STATUS AREA x3IbJVlCqsk bgn
  val conditionStatusCodeList: List[(String, Int)] = List[(String,Int)](
  ) ++ List[(String, Int)](
  )
  // CONDITION STATUS AREA x3IbJVlCqsk end

  // ON PRE AREA xrp4ZCsfBIT bgn
  def pre(f: play.api.mvc.Request[Pre] => Future[Result]): play.api.mvc.Request[Pre] => Future[Result] = f
  // ON PRE AREA xrp4ZCsfBIT end

  // ACTION APPLY AREA x1tyYdY5IKr bgn
  def apply(f: play.api.mvc.Request[Input] => Future[Result]): play.api.mvc.Request[Pre] => Future[Result] = {
    rp => f(rp.map({ r =>
      r.input
    }))
  }
  // ACTION APPLY AREA x1tyYdY5IKr end

  // ACTION PRE AREA xetrTcwYyN7 bgn
  case class Pre (
    request: play.api.mvc.RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef
  ) extends com.iteration3.smile.kplay.action.ActionPre[Input] {
    import com.iteration3.smile.common._

    // CONSTRAINT AREA xkG75awxgfS bgn
    def clist: List[Constraint] = List[Constraint](
    )
    // CONSTRAINT AREA xkG75awxgfS end
    lazy val require = ConstraintsChecker.checkConstraints(clist)

  }
  // ACTION PRE AREA xetrTcwYyN7 end

}

// ACTION TYPES AREA xLsPdQdyFlL bgn
trait CancelActionTypes extends com.iteration3.smile.kplay.action.ActionTypes {
  type Input = CancelAction.Input
  type Pre = CancelAction.Pre
}
// ACTION TYPES AREA xLsPdQdyFlL end
