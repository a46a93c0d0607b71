/*
 * Declares an action that takes a flow id, a key and a value as JSON and maps them onto an
 * AddTagCommand input, with authentication switched on and no roles or constraints. Incoming data
 * becomes an Input through JSON Reads. createPre wraps the request, the Input and a DomainLogicRef
 * from Smile.grab into a Pre. apply lets a handler written against Input run on a Request[Pre].
 * AddTagActionTypes ties Input and Pre together as the action's type members.
 */
package cytevo.writer.flow

import com.quamevex.valeydomain.commandset.flow.AddTagCommand
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdReads, IdWrites, JsonReader}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

object AddTagAction extends Action[AddTagActionTypes] {
  val appId =  "CyteVo"
  val fqName = "writer::CyteVo::Flow.addTag"
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef
  val authenticate: Boolean = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent])
  = new ActionBuilder[AddTagActionTypes](AddTagAction, playActionBuilder, Map())

  /**
   * The map is turned into JSON first, so it goes through the same Reads as a JSON body; a missing
   * or wrongly typed field gives a JsError instead of throwing.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  /** The action input */
  case class Input(
    flowId: Id, 
    key: String, 
    value: String) extends ActionInput with SecuredPostable {

      def toCommandInput(request: RequestHeader): AddTagCommand.Input = 
        AddTagCommand.Input(
          flowId = flowId, 
          key = key, 
          value = value)

      val routerUrlFragment = "valey-api/flow/add-tag"

      def toJson: JsObject = {
        Json.toJson(this).asInstanceOf[JsObject]
      }

      /**
       * Each field is null-checked, so a partly built Input prints "key=null" rather than throwing
       * from toString.
       */
      override def toString(): String = "AddTagAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (key == null) "key=null" else "key=" + key.toString) + "," +
        (if (value == null) "value=null" else "value=" + value.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj(
          "flowId" -> me.flowId, 
          "key" -> me.key, 
          "value" -> me.value
      )
    }
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
    /**
     * All three fields are required and are combined in the order flowId, key, value, which
     * matches the parameter order of apply.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[Id] and
      (JsPath \ "key").read[String] and
      (JsPath \ "value").read[String]
    )(apply _)
  }
  
  override def createPre(request: RequestHeader, input: Input)= Pre(request,input, Smile.grab[DomainLogicRef]())
  
  /** check pre condition, and take some by-product (e.g. domain object) if needed */
  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    import com.iteration3.smile.common._;
    def clist: List[Constraint] = List()
    /**
     * The constraint list is empty, so this check has nothing to test; being lazy, it runs only
     * when require is first read.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
  }

  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()
  /** default pre processing */
  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * Request.map swaps the Pre body for its Input and keeps the headers, so f sees the parsed input
   * on the original request.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] =
    (rp: Request[Pre]) => f(rp.map(_.input))
}

trait AddTagActionTypes extends ActionTypes {
  type Input = AddTagAction.Input
  type Pre = AddTagAction.Pre
}
