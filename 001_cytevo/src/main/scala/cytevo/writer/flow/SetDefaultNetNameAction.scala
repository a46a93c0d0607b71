/*
 * Handles a request that sets a flow's default net name. A JSON map with two required string
 * fields becomes Input. createPre wraps the input with the request and a DomainLogicRef into Pre.
 * Input.toCommandInput turns the fields into the domain command's input. Callers must be
 * authenticated, and access rests on the contextual role list "FlowSupervisor", which the resolver
 * class checks against the flow named in the input.
 */
package cytevo.writer.flow

import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc._

import scala.concurrent.Future

import com.iteration3.Smile
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionBuilder
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionPre
import com.iteration3.smile.kplay.action.ContextualRoleResolver
import com.iteration3.smile.kplay.action.SecuredPostable
import com.iteration3.smile.utils.MapUtil
object SetDefaultNetNameAction extends Action[SetDefaultNetNameActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef
  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.setDefaultNetName"
  val authenticate = true
  val roleList: List[String] = List()
  val allowed:Option[Boolean] = None
  val orConnector:Option[Boolean] = None
  val contextualList:List[String] = List("FlowSupervisor")
  val globalInterceptorList:List[Nothing] = List()
  def builder(playActionBuilder:play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]): ActionBuilder[SetDefaultNetNameActionTypes] = new ActionBuilder(SetDefaultNetNameAction, playActionBuilder, Map[String, Any]())
  /**
   * The map is turned into JSON and validated, so a missing or non-string field gives a JsError
   * rather than an exception.
   */
  override def createInput(data:Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))
  case class Input (
    fqFlowName:String,
    netName:String
    
  ) extends ActionInput with SecuredPostable  {
    def toCommandInput(request: RequestHeader) = {
    
    
      com.quamevex.valeydomain.commandset.flow.SetDefaultNetNameCommand.Input(
        fqFlowName = fqFlowName,
        netName = netName
      )
      
    }
    val routerUrlFragment = "valey-api/flow/set-default-net-name"
    /**
     * The cast cannot fail, because jsonWrites always builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    /**
     * Null fields are printed as "null", which avoids calling toString on them; for example
     * Input("a.b", null) prints as SetDefaultNetNameAction.Input(fqFlowName=a.b,netName=null).
     */
    override def toString(): String = "SetDefaultNetNameAction.Input(" +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
    
  }
  
  object Input extends com.iteration3.smile.JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input) = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName)
      )
    }
    def fromJson(json:JsObject): JsResult[Input] = json.validate[Input]
    /**
     * Both paths are required strings, so {"fqFlowName":"a.b","netName":"n"} gives
     * Input("a.b","n").
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "netName").read[String]
    )(Input.apply _)
  }
  override def createPre(request:RequestHeader, input:Input): Pre = 
    Pre(
      request = request,
      input = input,
      domainLogicRef = Smile.grab[DomainLogicRef]    )
  case class Pre(request:RequestHeader, input:Input,
    domainLogicRef:DomainLogicRef
  ) extends ActionPre[Input]  {
    
    def clist: List[Constraint] = {
      List(
    
      )
    }
    /**
     * Because it is lazy, the constraint check runs only on the first access to require.
     */
    lazy val require:Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    
  }
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()
  def pre(f:Request[Pre] => Future[Result]) = f
  // Runs a body written against the input on a request that carries the pre
  def apply(f:Request[Input] => Future[Result]) = { rp:Request[Pre] =>
    // map swaps the request body for the bare input and keeps the same request headers.
    f(rp.map { _.input })
  }
  /**
   * The framework gets this class so it can decide access from the input's flow name and
   * contextualList.
   */
  override def contextualRoleResolverClazz: Option[Class[_ <: ContextualRoleResolver[SetDefaultNetNameActionTypes]]] = Some(classOf[SetDefaultNetNameRoleResolver])
}
