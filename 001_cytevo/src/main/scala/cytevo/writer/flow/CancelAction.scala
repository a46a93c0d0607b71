/*
 * Defines the HTTP action that cancels a flow, with its JSON input, security settings and a
 * pre-stage bundle for the handler. A request body is parsed into Input (a required flowId and an
 * optional reason). Input is then wrapped in Pre together with the request and a DomainLogicRef
 * obtained from Smile.grab. The caller must be authenticated, and access is granted through the
 * contextual role "FlowSupervisor", which CancelRoleResolver checks rather than a static role
 * list. Handlers written against Input are adapted by apply to receive the Pre request.
 */
package cytevo.writer.flow

import cytevo.CyteVoObject
import com.iteration3.Smile
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionBuilder
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionPre
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.ContextualRoleResolver
import com.iteration3.smile.kplay.action.SecuredPostable
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.Id
import com.iteration3.smile.IdReads
import com.iteration3.smile.IdWrites
import com.iteration3.smile.JsonReader
import com.quamevex.valeydomain.commandset.flow.CancelCommand

import play.api.libs.functional.syntax._
import play.api.libs.json.JsObject
import play.api.libs.json.JsPath
import play.api.libs.json.Json
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.mvc.AnyContent
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import play.api.mvc.Result

import scala.concurrent.Future
	
object CancelAction extends Action[CancelActionTypes] {	
	
	type DomainLogicRef = cytevo.writer.flow.DomainLogicRef
	
	val appId = "CyteVo"

	val fqName = "writer::CyteVo::Flow.cancel"
	
	def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) =
		new ActionBuilder[CancelActionTypes](this, playActionBuilder, Map())
		
	val globalInterceptorList = List()		
		
	val authenticate = true
			
	val roleList : List[String] = List()			
			
	val allowed : Option[Boolean] = None
		
	val orConnector : Option[Boolean] = None

	/**
	 * With roleList empty, permission depends only on this contextual role being granted per flow
	 * instance.
	 */
	val contextualList = List("FlowSupervisor")
		
	override def contextualRoleResolverClazz : Option[Class[_ <: ContextualRoleResolver[CancelActionTypes]]] = Some(classOf[CancelRoleResolver])
	
	case class Input (
		flowId: Id,
		reason: Option[String] = None
	) extends ActionInput with SecuredPostable {
	
		/**
		 * Builds the domain command from the input fields plus the authenticated user taken from
		 * the request headers.
		 */
		def toCommandInput(request : RequestHeader) = new CancelCommand.Input(		
			flowId,
			reason,
			CyteVoObject.authUser(request))
	
	
		val routerUrlFragment = "valey-api/flow/cancel"
	
		def toJson : JsObject = {
			Json.toJson(this).asInstanceOf[JsObject]
		}
	
		override def toString(): String =
			// Null checks let a partly built Input print "flowId=null" or "reason=null" instead of
			// failing.
			s"CancelAction.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${if (reason == null) "reason=null" else s"reason=${reason.toString}"})"
	}

	/**
	 * The generic map is turned into JSON first, so it goes through the same Reads as a request
	 * body, and a bad field comes back as a JsError rather than an exception.
	 */
	override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))
	
	object Input extends JsonReader[Input] {
				
		implicit val jsonWrites : Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] {
			def writes(me: Input) = Json.obj(		
				"flowId" -> Json.toJson(me.flowId),
				"reason" -> Json.toJson(me.reason)		
			)
		}
		
		/**
		 * flowId must be present and readable as an Id; reason uses readNullable, so a missing or
		 * null value gives None. For example, {"flowId": ...} alone yields reason = None.
		 */
		implicit val jsonReads : Reads[Input] = (
			(JsPath \ "flowId").read[Id] and
			(JsPath \ "reason").readNullable[String]
		)(Input.apply _)
	
		def fromJson(json: JsObject) = {
			json.validate[Input]
		}
	}
	
	override def createPre(request: RequestHeader, input: Input) = {
		Pre(request, input, Smile.grab[DomainLogicRef])
	}
	
	case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
	
		def clist : List[Constraint] = List()
			
		/**
		 * Lazy, so the check runs on first access only; with clist empty there is nothing to fail.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist) 
	} 
	
	val conditionStatusCodeList : List[(String, Int)] = List() ++
		List() //security status codes
	
	
	/**
	 * Returns the handler unchanged, because the Pre request needs no further adaptation.
	 */
	def pre(f: Request[CancelActionTypes#Pre] => Future[Result]) = {
        f
    } 
	
	//adapts a handler of the input to a handler of the pre
	def apply(f: Request[CancelActionTypes#Input] => Future[Result]) = {		
		(rp : Request[CancelActionTypes#Pre]) => {			
			// Maps the request body from Pre to its Input while keeping the same headers.
			f(rp.map(_.input))
		}
	}
}

/** defines type aliases */
trait CancelActionTypes extends ActionTypes {
	type Input = CancelAction.Input
	type Pre = CancelAction.Pre
}	
 
/*
This action cancels a flow.

"flow supervisor" is a contextual role meaning the currentUser is the flow supervisor of the particular flow instance or not.
The role check will happen inside the contextual checker.

*/
