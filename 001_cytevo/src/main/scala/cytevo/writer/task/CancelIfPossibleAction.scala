/*
 * Exposes an authenticated HTTP action that reads a JSON body holding only a taskId and turns it
 * into a CancelIfPossibleCommand input. createInput parses the request data map into Input.
 * createPre bundles the request, that input and a DomainLogicRef taken from Smile into Pre. apply
 * lets a handler written against Request[Input] run where a Request[Pre] is supplied.
 */
package cytevo.writer.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder}
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc._

import scala.concurrent.Future

import com.quamevex.valeydomain.commandset.task._

trait CancelIfPossibleActionTypes extends ActionTypes {
	type Input = CancelIfPossibleAction.Input
	type Pre = CancelIfPossibleAction.Pre
}

object CancelIfPossibleAction extends Action[CancelIfPossibleActionTypes] {
	type DomainLogicRef = cytevo.writer.task.DomainLogicRef

	val appId = "CyteVo"
	val fqName = "writer::CyteVo::Task.cancelIfPossible"

	val authenticate: Boolean = true
	val roleList: List[String] = List()
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	val contextualList: List[String] = List()
	val globalInterceptorList = List()

	def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[CancelIfPossibleActionTypes] =
		ActionBuilder[CancelIfPossibleActionTypes](this, playActionBuilder, Map())

	/**
	 * The map is turned into JSON first so parsing goes through jsonReads; a missing or malformed
	 * taskId yields a JsError instead of throwing.
	 */
	override def createInput(data:Map[String,Any]) : JsResult[Input] =
		Input.fromJson(MapUtil.toJson(data))

	case class Input (
		taskId:Id
		) extends ActionInput with SecuredPostable {

		val routerUrlFragment = "valey-api/task/cancel-if-possible"

		/**
		 * The request header is not read here; only taskId reaches the command input.
		 */
		def toCommandInput(request: RequestHeader) : CancelIfPossibleCommand.Input = {
			CancelIfPossibleCommand.Input (
				taskId
			)
		}
		/**
		 * The cast holds because jsonWrites always builds its result with Json.obj.
		 */
		def toJson : JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

		override def toString = "CancelIfPossibleAction.Input("+"taskId="+taskId+")"
	}

	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
			"taskId"->Json.toJson(me.taskId)
			)
		}
		def fromJson(json: JsObject) : JsResult[Input] = {
			json.validate[Input](jsonReads)
		}
		implicit val jsonReads: Reads[Input] =
			(JsPath \ "taskId").read[Id].map(taskId => Input(taskId))
	}

	override def createPre(request:RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

	case class Pre(
		request:RequestHeader,
		input: CancelIfPossibleAction.Input,
		domainLogicRef: DomainLogicRef
	) extends ActionPre[Input] {

		def clist = List[Constraint]()

		/**
		 * Being lazy, the constraint check runs only when require is first read, and with an empty
		 * clist there is nothing to check.
		 */
		lazy val require: Map[String, String] =  {
			ConstraintsChecker.checkConstraints(clist)
		}
	}

	val conditionStatusCodeList =
	collection.immutable.List[(String,Int)]() ++
	List()

	def pre(f:Request[Pre]=>Future[Result]) = f

	/**
	 * Mapping the request replaces only its body with the parsed input, so headers stay available
	 * to the handler.
	 */
	def apply(f:Request[Input]=>Future[Result]) : Request[Pre]=>Future[Result] = { rp:Request[Pre] =>
		f(rp.map(_.input))
	}
}
