/*
 * Defines the flow "create" action: its fixed settings, a JSON-readable input, an output carrying
 * a flow id, and a pre-stage value. createInput turns raw map data into JSON and validates it into
 * Input. createPre then pairs that input with the request and a DomainLogicRef taken from
 * Smile.grab. Input.toCommandInput builds a CreateCommand.Input from the input plus the user taken
 * from the request header. The apply helper lets a handler written for Request[Input] run on
 * Request[Pre].
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import com.iteration3.smile.IntReads
import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.CreateCommand
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import scala.concurrent.Future
import cytevo.CyteVoObject.authUser

/**
 * CreateAction
 */
object CreateAction extends Action[CreateActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef
  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.create"
  val authenticate = true
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList = List[String]()
  val globalInterceptorList = List()
  val conditionStatusCodeList = (List[(String, Int)]() ++ List())

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) =
    new ActionBuilder[CreateActionTypes](this, playActionBuilder, Map())

  /**
   * Going through JSON means required fields and defaults follow jsonReads below, so a map without
   * fqFlowName yields a JsError rather than throwing.
   */
  override def createInput(data: Map[String, Any]) = {
    Input.fromJson(MapUtil.toJson(data))
  }
  /**
   * Input
   */
  case class Input(
    fqFlowName: String, 
    netName: Option[String] = None, 
    priority: Int = 1, 
    initDocument: String = """{}""", 
    teamCode: Option[String] = None, 
    source: Option[String] = None)
    extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/flow/create"
    /**
     * Fields are passed in declaration order, the user comes from authUser on the request, and the
     * last two command fields are always None.
     */
    def toCommandInput(
      request: RequestHeader) = CreateCommand.Input(
      fqFlowName, 
      netName, 
      priority, 
      initDocument, 
      teamCode, 
      source, 
      authUser(request), 
      None, 
      None)
    /**
     * The cast holds because the implicit Writes always builds a Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "CreateAction.Input(" +
      "fqFlowName=" + fqFlowName + "," +
      "netName=" + netName + "," +
      "priority=" + priority + "," +
      "initDocument=" + initDocument + "," +
      "teamCode=" + teamCode + "," +
      "source=" + source + ")"
  }
  /**
   * Input Json I/O
   */
  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName), 
        "netName" -> Json.toJson(me.netName), 
        "priority" -> Json.toJson(me.priority), 
        "initDocument" -> Json.toJson(me.initDocument), 
        "teamCode" -> Json.toJson(me.teamCode), 
        "source" -> Json.toJson(me.source)
      )
    }
    def fromJson(json: JsObject) = json.validate[Input]
    /**
     * Only fqFlowName is required, and absent fields fall back to the case class defaults; for
     * example {"fqFlowName":"a"} reads as Input("a", None, 1, "{}", None, None).
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqFlowName").read[String] and 
      (JsPath \ "netName").readNullable[String] and 
      (JsPath \ "priority").readWithDefault[Int](1) and 
      (JsPath \ "initDocument").readWithDefault[String]("""{}""") and 
      (JsPath \ "teamCode").readNullable[String] and 
      (JsPath \ "source").readNullable[String]
    )(Input.apply _)
  }
  /**
   * Output
   */
  case class Output(
    flowId: Id)
    extends Jsonable {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
  }
  /**
   * Output Json Writes
   */
  object Output {
    /**
     * The id is written through whatever implicit Writes for Id is in scope, giving {"flowId":
     * ...}.
     */
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "flowId" -> Json.toJson(me.flowId))
    }
  }
  /**
   * Pre
   */
  case class Pre(
    request: RequestHeader, 
    input: CreateAction.Input,
    domainLogicRef: CreateAction.DomainLogicRef)
    extends ActionPre[CreateAction.Input] {
    def clist: List[Constraint] = List()
    /**
     * This is evaluated only on first access; clist is empty here, so the checker is given no
     * constraints.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }
  override def createPre(
    request: RequestHeader, input: CreateAction.Input) =
    Pre(request, input, Smile.grab[DomainLogicRef])
  /**
   * Building blocks for action methods.
   */
  def pre(f: Request[Pre] => Future[Output]): Request[Pre] => Future[Output] = f
  /**
   * Each request body is mapped from Pre to its input, so the wrapped handler never sees the
   * domain logic reference.
   */
  def apply(f: Request[Input] => Future[Output]): Request[Pre] => Future[Output] = { rp => f(rp.map(x => x.input)) }
}

/**
 * CreateActionTypes
 */
trait CreateActionTypes extends ActionTypes {
  type Input = cytevo.writer.flow.CreateAction.Input
  type Pre = cytevo.writer.flow.CreateAction.Pre
}
