/*
 * Defines the "get flow stall list" read action. Request data is converted to JSON and validated
 * into an Input, which holds a required flow name and an optional net name. That Input is bundled
 * with two looked-up logic references into a Pre. A handler registered through apply or pre
 * receives the request and returns a list of Output records, which Output.jsonWrites serialises.
 * Authentication is off, and the role, contextual, interceptor and constraint lists are all empty.
 */
package cytevo.reader.flow

import com.iteration3.Smile.grab
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile._
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsObject, _}
import play.api.mvc._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder}
import com.iteration3.smile.utils.MapUtil

object GetFlowStallListView extends Action[GetFlowStallListViewTypes] {
	type DomainLogicRef = cytevo.reader.flow.DomainLogicRef
	type QueryLogicRef = cytevo.reader.flow.QueryLogicRef
	val appId = "CyteVo"
	val fqName = "reader::CyteVo::Flow.getFlowStallList"

	// flags for permission check
	val authenticate = false
	val roleList = List[String]()
	val allowed:Option[Boolean] = None
	val orConnector:Option[Boolean] = None
	val contextualList = List[String]() // list of contextual service checks

	val globalInterceptorList = List()

	/**
	 * Passes this object and an empty string map to ActionBuilder, typed by
	 * GetFlowStallListViewTypes so the builder sees the concrete Input and Pre.
	 */
	def builder(playActionBuilder:play.api.mvc.ActionBuilder[Request, play.api.mvc.AnyContent]) = {
		ActionBuilder[GetFlowStallListViewTypes](this, playActionBuilder, Map[String, String]())
	}

	/**
	 * Goes through JSON so the same jsonReads applies, and bad data comes back as a JsError
	 * instead of an exception.
	 */
	override def createInput(data:Map[String, Any]):JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

	// ---------------------------------------------------------------------------------------------- //
	case class Input(
		fqFlowName:String,
		netName:Option[String] = None) extends ActionInput with Getable {
		val routerUrlFragment = "valey-api/flow/get-flow-stall-list"

		def toJson = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

		/**
		 * Null fields print as "fqFlowName=null" rather than throwing, and netName prints in
		 * Option form, such as Some(x) or None.
		 */
		override def toString : String = "GetFlowStallListView.Input(" +
			{ if ( fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString } + "," +
			{ if ( netName == null) "netName=null" else "netName=" + netName.toString } +
		")"
	}

	// ---------------------------------------------------------------------------------------------- //
	case class Output(
		flowId:Id,
		teamCode:Option[String] = None,
		fqFlowName:String,
		netName:String,
		priority:Int,
		initData:String,
		cid:String,
		displayId:String,
		source:Option[String] = None,
		parentTaskId:Option[Id] = None,
		createdBy:Option[String] = None) extends Jsonable {

		def toJson = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
	}

	// ---------------------------------------------------------------------------------------------- //
	object Input extends JsonReader[Input] {

		implicit val jsonWrites = new Writes[Input] {
			def writes(me:Input) = Json.obj(
				"fqFlowName" -> me.fqFlowName,
				"netName" -> me.netName)
		}

		def fromJson(json:JsObject):JsResult[Input] = json.validate[Input]

		/**
		 * A missing or non-string fqFlowName fails validation, while an absent or null netName
		 * becomes None.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "fqFlowName").read[String] and
			(JsPath \ "netName").readNullable[String])(Input.apply _)
	}

	// ---------------------------------------------------------------------------------------------- //
	object Output {

		implicit val jsonWrites = new Writes[Output] {
			def writes(me:Output) = Json.obj(
				"flowId" -> me.flowId,
				"teamCode" -> me.teamCode,
				"fqFlowName" -> me.fqFlowName,
				"netName" -> me.netName,
				"priority" -> me.priority,
				"initData" -> me.initData,
				"cid" -> me.cid,
				"displayId" -> me.displayId,
				"source" -> me.source,
				"parentTaskId" -> me.parentTaskId,
				"createdBy" -> me.createdBy)
		}

	}

	/**
	 * The two logic references are fetched with grab on every call, so they must be resolvable
	 * whenever a request is pre-processed.
	 */
	override def createPre(request:RequestHeader, input:Input):Pre = Pre(request, input, grab[DomainLogicRef], grab[QueryLogicRef])

	case class Pre(
			request:RequestHeader,
			override val input:Input,
			domainLogicRef:DomainLogicRef,
			queryLogicRef:QueryLogicRef
		) extends ActionPre[Input]{

		// constraint list for input parameters
		def clist = List[Constraint]()

		// enforce input constraints
		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}

	/**
	 * Joins two empty lists, so no condition maps to a status code.
	 */
	val conditionStatusCodeList = {
		List[(String, Int)]() ++ List[(String, Int)]()
	}

	/**
	 * Handlers that need the logic references take the Pre request directly and are returned
	 * unchanged.
	 */
	def pre(f:Request[Pre] => List[Output]) = f

	/**
	 * Handlers written against Input are adapted by mapping each Pre request down to its input,
	 * giving the same function shape as pre.
	 */
	def apply(f:Request[Input] => List[Output]) = {
		(rp:Request[Pre]) => f(rp.map(_.input))
	}
}

/**
 * Binds the abstract Input and Pre type members to this action's concrete classes.
 */
trait GetFlowStallListViewTypes extends ActionTypes {
	type Input = cytevo.reader.flow.GetFlowStallListView.Input
	type Pre = cytevo.reader.flow.GetFlowStallListView.Pre
}
