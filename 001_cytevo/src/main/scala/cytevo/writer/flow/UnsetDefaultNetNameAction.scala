/*
 * Defines a web action, flagged as requiring authentication, that reads a single fqFlowName field
 * from a map or JSON and turns it into an UnsetDefaultNetNameCommand input. createPre wraps the
 * request and input together with a DomainLogicRef fetched from Smile. Access is decided by
 * UnsetDefaultNetNameRoleResolver. apply lets a handler written for Request[Input] run on a
 * Request[Pre].
 */
package cytevo.writer.flow

import play.api.libs.json._
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}
import scala.concurrent.Future
import com.iteration3.Smile
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.common.{ConstraintsChecker, Constraint}
import com.iteration3.smile.JsonReader
import com.iteration3.smile.kplay.action._
import com.quamevex.valeydomain.commandset.flow.UnsetDefaultNetNameCommand

object UnsetDefaultNetNameAction extends Action[UnsetDefaultNetNameActionTypes] {
	type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

	val appId = "CyteVo"
	val fqName = "writer::CyteVo::Flow.unsetDefaultNetName"
	val authenticate: Boolean = true
	val roleList: List[String] = List()
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	/**
	 * Contextual role names for this action; FlowSupervisor is the only one listed.
	 */
	val contextualList = List("FlowSupervisor")
	val globalInterceptorList: List[Nothing] = List()
	val conditionStatusCodeList: List[(String, Int)] = List()

	def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]) = {
		new ActionBuilder[UnsetDefaultNetNameActionTypes](this, playActionBuilder, Map())
	}

	override def contextualRoleResolverClazz: Option[Class[_ <: ContextualRoleResolver[UnsetDefaultNetNameActionTypes]]] = Some(classOf[UnsetDefaultNetNameRoleResolver])

	case class Input(
		fqFlowName: String
	) extends ActionInput with SecuredPostable {

		val routerUrlFragment = "valey-api/flow/unset-default-net-name"

		def toCommandInput(request: RequestHeader) = {
			new UnsetDefaultNetNameCommand.Input(
				fqFlowName = fqFlowName
			)
		}

		def toJson = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Writes null literally rather than calling toString on a missing fqFlowName, so a null
		 * field cannot throw here.
		 */
		override def toString = "UnsetDefaultNetNameAction.Input(" + (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + (")")
	}

	object Input extends JsonReader[Input] {
		implicit val jsonWrites: Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] {
			def writes(me: Input): JsObject = {
				Json.obj(
					"fqFlowName" -> Json.toJson(me.fqFlowName)
				)
			}
		}

		def fromJson(json: JsObject) = {
			json.validate[Input]
		}

		/**
		 * Validation fails with a JsError when fqFlowName is absent or not a string.
		 */
		implicit val jsonReads: Reads[Input] = {
			(JsPath \ "fqFlowName").read[String].map(Input(_))
		}
	}

	case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

		def clist: List[Constraint] = {
			List()
		}

		/**
		 * Lazy, so the check runs on first access; clist is empty, so no constraint is passed.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}

	override def createInput(data: Map[String, Any]) = {
		Input.fromJson(MapUtil.toJson(data))
	}

	override def createPre(request: RequestHeader, input: Input) = {
		Pre(request, input, Smile.grab[DomainLogicRef]())
	}

	def pre(f: play.api.mvc.Request[Pre] => Future[Result]): play.api.mvc.Request[Pre] => Future[Result] = f

	/**
	 * Swaps the Pre body for its input, e.g. a Pre carrying fqFlowName "a.b" reaches f as
	 * Input("a.b").
	 */
	def apply(f: play.api.mvc.Request[Input] => Future[Result]) = {
		(rp: play.api.mvc.Request[Pre]) => f(rp.map(x => x.input))
	}
}

trait UnsetDefaultNetNameActionTypes extends ActionTypes {

	type Input = UnsetDefaultNetNameAction.Input
	type Pre = UnsetDefaultNetNameAction.Pre
}
