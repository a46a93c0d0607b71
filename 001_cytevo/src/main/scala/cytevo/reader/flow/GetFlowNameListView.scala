package cytevo.reader.flow

import com.iteration3.Smile.grab
import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker.checkConstraints
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc.AnyContent
import play.api.mvc.Request
import play.api.mvc.RequestHeader

/**
 * Action descriptor for the flow-name list endpoint; the vals below are fixed configuration, and
 * GetFlowNameListViewTypes binds its Input and Pre types.
 */
object GetFlowNameListView extends Action[GetFlowNameListViewTypes] {

  val appId = "CyteVo"
  val fqName = "reader::CyteVo::Flow.getFlowNameList"

  type DomainLogicRef = cytevo.reader.flow.DomainLogicRef
  type QueryLogicRef = cytevo.reader.flow.QueryLogicRef

  /**
   * No authentication flag, no roles and no contextual entries are set here.
   */
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList = List()
  /**
   * Both concatenated lists are empty, so no condition is mapped to a status code.
   */
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) =
    new ActionBuilder[GetFlowNameListViewTypes](this, playActionBuilder, Map())

  /**
   * Request data is turned into JSON first, but jsonReads ignores it, so any map yields
   * JsSuccess(Input()).
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input() extends ActionInput with Getable {
    val routerUrlFragment = "valey-api/flow/get-flow-name-list"
    /**
     * The cast holds because jsonWrites always builds an empty JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "GetFlowNameListView.Input()"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj()
    }
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)
    implicit object jsonReads extends Reads[Input] {
      override def reads(json: JsValue): JsResult[Input] = {
        // Input has no fields, so reading never fails and ignores every key.
        JsSuccess(Input())
      }
    }
  }

  case class Output(
    fqFlowNameList: List[String] = List()
  ) extends Jsonable{
    /**
     * The cast holds because jsonWrites builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      // For example, Output(List("a")) writes {"fqFlowNameList":["a"]}, and the default writes an
      // empty array.
      def writes(me: Output) = Json.obj(
        "fqFlowNameList" -> Json.toJson(me.fqFlowNameList)
      )
    }
  }

  /**
   * Both logic references are grabbed each time a Pre is built for a request.
   */
  override def createPre(request: RequestHeader, input: Input) = Pre(request, input, grab[DomainLogicRef], grab[QueryLogicRef])

  /**
   * Returns the handler unchanged; only the Pre-typed signature is enforced.
   */
  def pre(f: (Request[Pre]) => Output) = f

  // Adapts a handler on the input to one on the pre by mapping the request body
  def apply(f: (Request[Input]) => Output) = (rp: Request[Pre]) => f(rp.map(p => p.input))

  case class Pre(request: play.api.mvc.RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef,
    queryLogicRef: QueryLogicRef
  ) extends ActionPre[Input] {

    def clist: List[Constraint] = List()

    /**
     * The constraint list is empty, and lazy defers the check until require is first read.
     */
    lazy val require: Map[String, String] = checkConstraints(clist)
  }

}

trait GetFlowNameListViewTypes extends ActionTypes {
  type Input = GetFlowNameListView.Input
  type Pre = GetFlowNameListView.Pre
}
