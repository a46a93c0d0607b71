package cytevo.writer.flow

import com.iteration3.smile.{Id, IdReads, IdWrites}
import com.iteration3.Smile
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.kplay.action.{ActionInput, ActionBuilder, ContextualRoleResolver, ActionPre, ActionTypes, Action, SecuredPostable}
import com.iteration3.smile.JsonReader
import play.api.mvc._
import scala.concurrent.Future
import play.api.libs.json._
import com.iteration3.smile.utils.MapUtil

/**
 * A Flow Supervisor can call this to request the process to be cancelled.
 * Depending on the automated logic implemented this may not actually be possible.
 */    
object CancelIfPossibleAction extends Action[CancelIfPossibleActionTypes] {
	type DomainLogicRef = cytevo.writer.flow.DomainLogicRef
	
	
	/**
	 * Enclosing AppId.
	 */
	val appId = "CyteVo"
	
	/**
	 * Fully qualified name of the action.
	 */
	val fqName = "writer::CyteVo::Flow.cancelIfPossible"
	
	/**
	 * Security.
	 */
	val authenticate = true
	
	/**
	 * Security.
	 */
	val roleList: List[String] = List()
	
	/**
	 * Security.
	 */
	val allowed: Option[Boolean] = None
	
	/**
	 * Security.
	 */
	val orConnector: Option[Boolean] = None
	
	/**
	 * Security.
	 * The list of globalInterceptors that should be applied to this action.
	 */
	val globalInterceptorList = List()
	
	/**
	 * Security.
	 * List of possible roles that will be checked by the ContextualRoleResolver.
	 */
	val contextualList = List("FlowSupervisor")
	
	def builder(playActionBuilder : play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) = new ActionBuilder[CancelIfPossibleActionTypes](this, playActionBuilder, Map())
	
	case class Input(
		flowId : Id
	) extends ActionInput with SecuredPostable {
		/**
		 * The router will use this fragement to create the appropriate URL.
		 */
		val routerUrlFragment = "valey-api/flow/cancel-if-possible"
	
		def toCommandInput(request : RequestHeader) = com.quamevex.valeydomain.commandset.flow.CancelIfPossibleCommand.Input(flowId = flowId)
		
		def toJson : play.api.libs.json.JsObject = {
			implicit val jsonWrites = Input.jsonWrites
			Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
		}
		
		override def toString = "CancelIfPossibleAction.Input(" +
				(if(flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
			")"
	}
	
	override def contextualRoleResolverClazz : Option[Class[_ <: ContextualRoleResolver[CancelIfPossibleActionTypes]]] = {
		Some(classOf[CancelIfPossibleRoleResolver])
	}
	
	override def createInput(data : Map[String, Any]) = {
		Input.fromJson(MapUtil.toJson(data))
	}
	
	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me : Input) : JsObject = {
				Json.obj(
					"flowId" -> Json.toJson(me.flowId)
				)
			}
		}
	
		def fromJson(json : JsObject): JsResult[Input] = {
			json.validate[Input]
		}
		
		implicit val jsonReads: Reads[Input] = {			
			((JsPath) \ "flowId").read(IdReads).map(Input.apply _)
		}
	}
	
	/**
	 * If a precondition check failed you can define a different http status code.
	 */
	val conditionStatusCodeList : List[(String,Int)] = List() ++ List()
	
	override def createPre(request : RequestHeader, input : CancelIfPossibleAction.Input) = {
		Pre(request, input, Smile.grab[DomainLogicRef])
	}
	
	case class Pre(request : RequestHeader, input: Input, domainLogicRef : DomainLogicRef) extends ActionPre[Input] {
		def clist: List[Constraint] = List()
		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}
	
	/**
	 * Hook for filtering the request before the precondition data is used; passes f through unchanged.
	 */
	def pre(f: Request[Pre] => Future[Result]) : Request[Pre] => Future[Result] = {
		f
	}
	
	/**
	 * Adapts a handler on the input to one on the precondition request.
	 */
	def apply(f: Request[Input] => Future[Result]) : Request[Pre] => Future[Result] = {
		rp => {
			f(rp.map{_.input})
		}
	}
}

trait CancelIfPossibleActionTypes extends ActionTypes {
	type Input = cytevo.writer.flow.CancelIfPossibleAction.Input
	type Pre = cytevo.writer.flow.CancelIfPossibleAction.Pre
}
