package cytevo.writer.flow

import play.api.mvc.{ActionBuilder => PActionBuilder, AnyContent}
import com.quamevex.valeydomain.commandset.flow.{ RescueCommand => Command }
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.kplay.action._

trait RescueActionTypes extends ActionTypes {
  type Input = RescueAction.Input
  type Pre = RescueAction.Pre
}

object RescueAction extends Action[RescueActionTypes] {

  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.rescue"
  val authenticate = true
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList = List[String]("FlowSupervisor")
  val globalInterceptorList = List()

  def builder(playActionBuilder: PActionBuilder[play.api.mvc.Request, AnyContent]) = new ActionBuilder[RescueActionTypes](RescueAction, playActionBuilder, Map())

  override def contextualRoleResolverClazz: Option[Class[_ <: ContextualRoleResolver[RescueActionTypes]]] = Some(classOf[RescueRoleResolver])

  override def createInput(data: Map[String, Any]) = Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))

  case class Input(flowId: Id, documentJson: String) extends ActionInput with SecuredPostable {

    val routerUrlFragment = "valey-api/flow/rescue"

    def toCommandInput(request: play.api.mvc.RequestHeader) = Command.Input(flowId, documentJson)

    def toJson = play.api.libs.json.Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]

    override def toString(): String =
      "RescueAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (documentJson == null) "documentJson=null" else "documentJson=" + documentJson.toString) + ")"
  }
  object Input extends com.iteration3.smile.JsonReader[Input] {
    import play.api.libs.json._
    import com.iteration3.smile.{IdReads, IdWrites}

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "documentJson" -> Json.toJson(me.documentJson)
      )
    }

    def fromJson(json: JsObject) = {
      json.validate(jsonReads)
    }

    implicit val jsonReads: Reads[Input] = {
      import play.api.libs.functional.syntax._
      import play.api.libs.json.Reads._ 

      (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "documentJson").read[String]
      )(Input(_, _))
    }
  }

  case class Pre(request: play.api.mvc.RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

    def clist = List[com.iteration3.smile.common.Constraint]()

    // Do not forget to add lazy for every new val you add here.

    // Do not edit anything below!
    lazy val require = com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)
  }

  override def createPre(request: play.api.mvc.RequestHeader, input: Input) = new Pre(request, input, Smile.grab[DomainLogicRef])

  val conditionStatusCodeList: List[(String, Int)] = 
  List[(String, Int)](
  ) ++ List[(String, Int)](
  )

  def pre(f: play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result]) : play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result] = f

  def apply(f: play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result]) : play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result] = { rp =>
    f(rp.map(_.input)) 
  }
}
