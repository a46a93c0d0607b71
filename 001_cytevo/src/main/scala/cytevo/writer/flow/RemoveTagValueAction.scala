/*
 * Defines an authenticated web action that removes a tag key and value from a flow. A request body
 * is read into Input, then wrapped in Pre together with the request header and a domain logic
 * reference. apply hands the caller's handler the same request with its body narrowed back to
 * Input. The role, constraint and condition status code lists are all empty.
 */
package cytevo.writer.flow

import scala.concurrent._

import play.api.mvc._
import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.utils._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionInput, ActionPre, ActionTypes, SecuredPostable}

import com.quamevex.valeydomain.commandset.flow.RemoveTagValueCommand

trait RemoveTagValueActionTypes extends ActionTypes {
  type Input = RemoveTagValueAction.Input
  type Pre = RemoveTagValueAction.Pre
}

object RemoveTagValueAction extends Action[RemoveTagValueActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.removeTagValue"
  val authenticate = true
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = List()
  val globalInterceptorList = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = {
    new ActionBuilder[RemoveTagValueActionTypes](this, playActionBuilder, Map())
  }

  // Basic Input Spec
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))
  case class Input(
    val flowId : Id,
    val key : String,
    val value : String
  ) extends ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/flow/remove-tag-value"
    /**
     * The request header is not used; the three fields are copied as they are.
     */
    def toCommandInput(request: RequestHeader) : RemoveTagValueCommand.Input = {
      RemoveTagValueCommand.Input(
        flowId = flowId,
        key = key,
        value = value
      )
    }
    def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Each field is checked for null first, so printing a partly built Input cannot throw.
     */
    override def toString(): String = {
      "RemoveTagValueAction.Input(" +
        (if(flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if(key == null) "key=null" else "key=" + key.toString) + "," +
        (if(value == null) "value=null" else "value=" + value.toString) +
      ")"
    }
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input]{ def writes(me: Input) = Json.obj(
      "flowId" -> Json.toJson(me.flowId),
      "key" -> Json.toJson(me.key),
      "value" -> Json.toJson(me.value)
    )}
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
    /**
     * The combinator passes fields to Input.apply by position, so this order must match the
     * constructor: flowId, key, value.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read(IdReads) and
      (JsPath \ "key").read[String] and
      (JsPath \ "value").read[String]
    )(Input.apply _)
  }

  // Basic Pre Spec
case class Pre(
  request: play.api.mvc.RequestHeader, input: Input, domainLogicRef: DomainLogicRef
) extends ActionPre[Input] {
  def clist = {
    List[Constraint]()
  }
  /**
   * Lazy, so the check runs only on first access and only once; with an empty clist there is
   * nothing to check.
   */
  lazy val require = {
    ConstraintsChecker.checkConstraints(clist)
  }
}

  override def createPre(request: play.api.mvc.RequestHeader, input: Input): Pre = {
    Pre(request, input, domainLogicRef = Smile.grab[DomainLogicRef])
  }

  val conditionStatusCodeList = List[(String, Int)]() ++ List()

  // Action Def
  def pre(f: Request[Pre] => Future[Result]) = {
    // The handler is returned unchanged.
    f
  }

  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = {
    { rp =>
      // Only the body changes from Pre to its input; headers and method are the same.
      f(rp.map {_.input})
    }
  }
}
