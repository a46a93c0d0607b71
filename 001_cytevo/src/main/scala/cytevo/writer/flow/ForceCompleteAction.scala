/*
 * Defines the force-complete flow action, taking data from JSON or a map to an Input, then to a
 * Pre, then to a ForceCompleteCommand input. createInput turns a map into JSON and validates it
 * through Input's Reads. createPre wraps the request and input with a DomainLogicRef from
 * Smile.grab. The action is flagged as authenticated and names the contextual role FlowSupervisor,
 * resolved through ForceCompleteRoleResolver.
 */
package cytevo.writer.flow

import play.api.mvc._

import play.api.libs.functional.syntax._
import play.api.libs.json._

import com.quamevex.valeydomain.commandset.flow.ForceCompleteCommand

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.utils._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder}

import scala.concurrent.{Future}

// <editor-fold desc="Action Def">

trait ForceCompleteActionTypes extends ActionTypes {
  type Input = ForceCompleteAction.Input
  type Pre = ForceCompleteAction.Pre
}

object ForceCompleteAction extends Action[ForceCompleteActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo" 
  val fqName = "writer::CyteVo::Flow.forceComplete"
  val authenticate = true
  
  val roleList = List[String]()
  val allowed:Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  
  /**
   * FlowSupervisor is the only role named; roleList is empty, and allowed and orConnector stay
   * None.
   */
  val contextualList = List[String]("FlowSupervisor")
  
  val globalInterceptorList = List()

  
  
  /**
   * Each call makes a new builder with an empty parameter map.
   */
  def builder(playActionBuilder:play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[ForceCompleteActionTypes] =
    new ActionBuilder[ForceCompleteActionTypes](ForceCompleteAction, playActionBuilder, Map[String, Any]())
  
  // <editor-fold desc="Input">  
  
  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "comment" -> Json.toJson(me.comment)      )
    }
  
    def fromJson(json:JsObject): JsResult[Input] = json.validate[Input]
    
    /**
     * readNullable turns an absent or null comment into None, while a missing or malformed flowId
     * makes validation return a JsError.
     */
    implicit val jsonReads: Reads[Input] = (
        (JsPath \ "flowId").read[Id] and
        (JsPath \ "comment").readNullable[String]
    )(Input.apply _)  
  }
  
  case class Input (
    val flowId: Id,
    val comment: Option[String] = None
  ) extends ActionInput with SecuredPostable {
    val routerUrlFragment: String = "valey-api/flow/force-complete"
  
    /**
     * The request is not used; both fields are copied straight across.
     */
    def toCommandInput(request: play.api.mvc.RequestHeader): ForceCompleteCommand.Input = {
      ForceCompleteCommand.Input(
        flowId = flowId,
        comment = comment
      )
    }
      
    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject];
    
    /**
     * Each field is checked for null before toString, so a null field prints as "null" instead of
     * throwing.
     */
    override def toString(): String = "ForceCompleteAction.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"
    
  }
  // </editor-fold>  
  
    
  
  
  // <editor-fold desc="Pre">   
  
  case class Pre (
    val request: RequestHeader,
    val input: Input,
    val domainLogicRef: DomainLogicRef
  ) extends ActionPre[Input] {
  
    /**
     * With no constraints, require checks an empty list; being lazy, it runs only when first read.
     */
    def clist: List[Constraint] = List()
  
    // <editor-fold desc="Input Require">   
    
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    // </editor-fold> 
    
  }
  // </editor-fold>

  val conditionStatusCodeList: List[(String, Int)] = List[(String, Int)]() ++ List()

  // <editor-fold desc="Post Result">

  
  // <editor-fold desc="Default Route Method">

  def pre(f: Request[Pre] => Future[Result]) = f

  // Adapts a handler on the input to one taking the whole pre
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp =>
    // rp.map swaps the body from Pre to its Input and keeps the request header.
    f(rp.map(pre => pre.input))
  }

  // </editor-fold>  
  
  
  // <editor-fold desc="bind">
  
  override def contextualRoleResolverClazz:Option[Class[_ <: ContextualRoleResolver[ForceCompleteActionTypes]]] = 
    Some(classOf[ForceCompleteRoleResolver])

  /**
   * A map without flowId yields a JsError, not an exception.
   */
  override def createInput(data: Map[String, Any]): play.api.libs.json.JsResult[Input] = {
    Input.fromJson(MapUtil.toJson(data))
  }

  /**
   * Each Pre takes its DomainLogicRef from Smile.grab at creation time.
   */
  override def createPre(request:RequestHeader, input:Input): Pre = {
    Pre(request, input, Smile.grab[DomainLogicRef]())
  }
  // </editor-fold>

  
  // </editor-fold>

}
// </editor-fold>
