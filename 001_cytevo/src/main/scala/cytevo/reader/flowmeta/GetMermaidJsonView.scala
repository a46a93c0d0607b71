/*
 * Declares a GET action that takes fqFlowName and netName and whose handler returns a String. Both
 * fields are required JSON strings, so a missing, null or non-string value makes createInput
 * return a JsError. The Pre adds the request and two logic references, and apply strips them again
 * for handlers that need only the input. No authentication or constraints are declared.
 */
package cytevo.reader.flowmeta

import com.iteration3.Smile.grab
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, Getable}
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader}

object GetMermaidJsonView extends Action[GetMermaidJsonViewTypes] {
  type DomainLogicRef = cytevo.reader.flowmeta.DomainLogicRef
  type QueryLogicRef = cytevo.reader.flowmeta.QueryLogicRef

  val appId = "CyteVo"
  val fqName = "reader::CyteVo::FlowMeta.getMermaidJson"

  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList: List[Nothing] = List()
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) =
    new ActionBuilder[GetMermaidJsonViewTypes](this, playActionBuilder, Map())

  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  /**
   * Both names come from the request, and Routes serves this action at /flowmeta/get-mermaid-json
   * under the valey-api mount.
   */
  case class Input(fqFlowName: String, netName: String) extends ActionInput with Getable {
    val routerUrlFragment = "valey-api/flowmeta/get-mermaid-json"

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * The null checks cover Inputs built in code. jsonReads never yields a null field, because
     * read[String] rejects a JSON null.
     */
    override def toString(): String =
      "GetMermaidJsonView.Input(" +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName))
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * The builder's field order must match the parameters of Input.apply, fqFlowName then netName.
     * Swapping them would still compile, because both are String.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "netName").read[String])(Input.apply _)
  }

  override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, grab[DomainLogicRef], grab[QueryLogicRef])

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef, queryLogicRef: QueryLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = List()

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  /**
   * Identity function, for handlers that need the request header or the logic references.
   */
  def pre(f: Request[Pre] => String): Request[Pre] => String = f

  def apply(f: Request[Input] => String): Request[Pre] => String = rp => f(rp.map(_.input))
}

trait GetMermaidJsonViewTypes extends ActionTypes {
  type Input = GetMermaidJsonView.Input
  type Pre = GetMermaidJsonView.Pre
}
