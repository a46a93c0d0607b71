/*
 * Declares a parameterless GET action whose handler returns one Output per flow name and net, each
 * written as fqFlowName, netName and count. Parsing the input never fails. createPre bundles the
 * request, the input and two logic references. apply and pre turn a handler into a function over
 * Request[Pre]. No authentication, roles or constraints are declared.
 */
package cytevo.reader.flow

import com.iteration3.Smile.grab
import com.iteration3.smile.{JsonReader, Jsonable}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, Getable}
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader}

object GetFlowStallSetListView extends Action[GetFlowStallSetListViewTypes] {
  type DomainLogicRef = cytevo.reader.flow.DomainLogicRef
  type QueryLogicRef = cytevo.reader.flow.QueryLogicRef

  val appId = "CyteVo"
  val fqName = "reader::CyteVo::Flow.getFlowStallSetList"

  /**
   * authenticate is false and roleList and contextualList are empty, so the action declares no
   * access requirement.
   */
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList: List[Nothing] = List()
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) =
    new ActionBuilder[GetFlowStallSetListViewTypes](this, playActionBuilder, Map())

  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input() extends ActionInput with Getable {
    /**
     * The path is relative to the server root; Routes serves it as /flow/get-flow-stall-set-list
     * under the valey-api mount.
     */
    val routerUrlFragment = "valey-api/flow/get-flow-stall-set-list"

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "GetFlowStallSetListView.Input()"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj()
    }

    /**
     * jsonReads is declared below, but it is an object member that is set before any caller can
     * reach fromJson.
     */
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    // There are no parameters, so any JSON yields Input().
    implicit val jsonReads: Reads[Input] = Reads(_ => JsSuccess(Input()))
  }

  /**
   * The number of stalled flows of one flow name and net.
   */
  case class Output(fqFlowName: String, netName: String, count: Int) extends Jsonable {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
  }

  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "fqFlowName" -> me.fqFlowName,
        "netName" -> me.netName,
        "count" -> me.count)
    }
  }

  /**
   * Runs once per request, and both logic references are looked up through grab at that point.
   */
  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, grab[DomainLogicRef], grab[QueryLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef, queryLogicRef: QueryLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = List()

    /**
     * Because require is lazy, the check runs only when require is first read, and clist holds no
     * constraints.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  /**
   * Identity function, for a handler that needs the request header or the logic references from
   * the Pre.
   */
  def pre(f: Request[Pre] => List[Output]): Request[Pre] => List[Output] = f

  /**
   * rp.map replaces the Pre body with its input, so the handler sees neither the header fields of
   * Pre nor the references.
   */
  def apply(f: Request[Input] => List[Output]): Request[Pre] => List[Output] = rp => f(rp.map(_.input))
}

trait GetFlowStallSetListViewTypes extends ActionTypes {
  type Input = GetFlowStallSetListView.Input
  type Pre = GetFlowStallSetListView.Pre
}
