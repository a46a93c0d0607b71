/*
 * Declares the authenticated "forceFireConnector" flow action, whose access depends on the
 * contextual "FlowSupervisor" role checked by ForceFireConnectorRoleResolver. Request data goes
 * map to JSON to Input, carrying a flow id and connector name. Input then becomes a
 * ForceFireConnectorCommand input. createPre bundles the request, the input and a grabbed
 * DomainLogicRef into a Pre that has no constraints. apply lets handlers work on the Input alone.
 */
package cytevo.writer.flow

import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.mvc.Result
import play.api.mvc.RequestHeader
import play.api.mvc.Request

import scala.concurrent.Future
import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action._

object ForceFireConnectorAction extends com.iteration3.smile.kplay.action.Action[ForceFireConnectorActionTypes] {

	import com.quamevex.valeydomain.commandset.flow.ForceFireConnectorCommand

	type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

	val appId = "CyteVo"
	val fqName = "writer::CyteVo::Flow.forceFireConnector"
	val authenticate = true

	def builder(playActionBuilder : play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) : com.iteration3.smile.kplay.action.ActionBuilder[ForceFireConnectorActionTypes] = {

		new com.iteration3.smile.kplay.action.ActionBuilder(ForceFireConnectorAction, playActionBuilder, Map())
	}

	/**
	 * No global roles or flags are set, so access is decided through the contextual list and its
	 * resolver.
	 */
	val roleList : List[String] = Nil
	val allowed : Option[Boolean] = None
	val orConnector : Option[Boolean] = None
	val contextualList = List("FlowSupervisor")

	override def contextualRoleResolverClazz : Option[Class[_ <: ContextualRoleResolver[ForceFireConnectorActionTypes]]] = Some(classOf[ForceFireConnectorRoleResolver])

	val globalInterceptorList : List[Nothing] = Nil
	/**
	 * Empty: no condition names are mapped to HTTP status codes.
	 */
	val conditionStatusCodeList : List[(String, Int)] = Nil ++ Nil

	/**
	 * A missing flowId or a non-string connectorName yields a JsError instead of throwing.
	 */
	override def createInput(data : Map[String, Any]) : JsResult[Input] = {

		Input.fromJson(MapUtil.toJson(data))
	}

	case class Input (flowId : Id, connectorName : String) extends com.iteration3.smile.kplay.action.ActionInput with SecuredPostable {

		val routerUrlFragment = "valey-api/flow/force-fire-connector"

		/**
		 * The request header is not used; both fields are copied unchanged.
		 */
		def toCommandInput(request : RequestHeader) : ForceFireConnectorCommand.Input = {

			ForceFireConnectorCommand.Input(flowId, connectorName)
		}

		/**
		 * The cast holds because jsonWrites always builds a Json.obj.
		 */
		def toJson : JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

		/**
		 * Each field is null-guarded, so Input(id, null) prints "...,connectorName=null)" rather
		 * than failing.
		 */
		override def toString() : String = "ForceFireConnectorAction.Input(" +
			(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
			"," +
			(if (connectorName == null) "connectorName=null" else "connectorName=" + connectorName.toString) +
			")"
	}

	object Input extends JsonReader[Input] {

		/**
		 * Keys match jsonReads, so toJson followed by fromJson rebuilds an equal Input.
		 */
		implicit val jsonWrites = new Writes[Input] {
			def writes(me : Input) = Json.obj(
				"flowId" -> Json.toJson(me.flowId),
				"connectorName" -> Json.toJson(me.connectorName)
			)
		}

		def fromJson(json : JsObject) : JsResult[Input] = json.validate[Input](jsonReads)

		/**
		 * Both paths are required; combining them with "and" collects the errors from both fields
		 * into one JsError.
		 */
		implicit val jsonReads : Reads[Input] = (
			((__ \ "flowId").read[Id]) and
			((__ \ "connectorName").read[String])
		)(Input.apply _)
	}

	override def createPre(request : RequestHeader, input : Input) = Pre(request, input, grab[DomainLogicRef])

	case class Pre (request : RequestHeader, input : Input, domainLogicRef : DomainLogicRef) extends com.iteration3.smile.kplay.action.ActionPre[Input] {

		def clist : List[Constraint] = Nil

		/**
		 * With clist empty there is nothing to check; the check runs only when require is first
		 * read.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}

	def pre(f : (Request[Pre]) => Future[Result]) = f

	// Hands the wrapped input, rather than the whole Pre, to the given handler
	def apply(f : (Request[Input]) => Future[Result]) : Request[Pre] => Future[Result] = {

		(rp : Request[Pre]) => f(rp.map(_.input))
	}
}
