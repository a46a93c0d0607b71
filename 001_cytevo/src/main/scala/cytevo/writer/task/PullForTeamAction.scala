/*
 * Defines the request-handling action that pulls a task for a team: its four-string input, its
 * optional-task-id output and the checks and metadata the action framework reads. A request's data
 * map is turned into JSON and validated into Input, then wrapped with the request and a looked-up
 * DomainLogicRef into Pre. Handlers either take Pre directly or take Input through apply, and
 * Input maps one-to-one onto PullForTeamCommand.Input for the domain layer.
 */
package cytevo.writer.task
import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json.Reads._
import com.iteration3.smile.kplay.action._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.mvc.{AnyContent, Request, RequestHeader}
import com.iteration3.smile._

import scala.concurrent.Future
import com.quamevex.valeydomain.commandset.task.PullForTeamCommand

object PullForTeamAction extends Action[PullForTeamActionTypes] {
	type DomainLogicRef = cytevo.writer.task.DomainLogicRef

	case class Input(
		teamCode: String,
		fqFlowName: String,
		taskName: String,
		userName: String
	) extends ActionInput with SecuredPostable {
		val routerUrlFragment: String = "valey-api/task/pull-for-team"
		/**
		 * The request header is accepted but not read; each field is copied by name, so a field
		 * renamed on either side must be changed here too.
		 */
		def toCommandInput(request: RequestHeader): PullForTeamCommand.Input = {
			PullForTeamCommand.Input(
				teamCode = teamCode,
				fqFlowName = fqFlowName,
				taskName = taskName,
				userName = userName
			)
		}
		def toJson: JsObject =
				Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
		/**
		 * Checks each field for null so logging an input built with a null field prints
		 * "field=null" instead of throwing.
		 */
		override def toString(): String =
			"PullForTeamAction.Input(" +
				(if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
				(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
				(if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
				(if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
	}
	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = {
				Json.obj(
					"teamCode" -> me.teamCode,
					"fqFlowName" -> me.fqFlowName,
					"taskName" -> me.taskName,
					"userName" -> me.userName
				)
			}
		}
		def fromJson(json: JsObject): JsResult[Input] =
			json.validate[Input]
		/**
		 * All four keys are required strings, so a missing key or a non-string value makes
		 * fromJson return a JsError rather than an Input.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "teamCode").read[String] and
			(JsPath \ "fqFlowName").read[String] and
			(JsPath \ "taskName").read[String] and
			(JsPath \ "userName").read[String]
		)(Input.apply _)
	}

	case class Output(
		taskId: Option[Id] = None
	) extends Jsonable {
		def toJson: JsObject =
			Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
	}
	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = {
				Json.obj(
					"taskId" -> me.taskId
				)
			}
		}
	}

	case class Pre(
		val request: RequestHeader,
		val input: PullForTeamAction.Input,
		val domainLogicRef: PullForTeamAction.DomainLogicRef
	) extends ActionPre[PullForTeamAction.Input] {
		/**
		 * No constraints are declared, so require checks an empty list; being lazy, that check
		 * runs only when require is first read.
		 */
		def clist: List[Constraint] = {
 			List()
 		}
 		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}

	val appId = "CyteVo"

	val fqName = "writer::CyteVo::Task.pullForTeam"

	val authenticate = true

	val roleList: List[String] = List()

	val allowed: Option[Boolean] = None

	val orConnector: Option[Boolean] = None

	val contextualList: List[String] = List()

	val globalInterceptorList = List()

	val conditionStatusCodeList: List[(String, Int)] = List[(String, Int)]() ++ List[(String, Int)]()

	def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request,AnyContent]) =
		new com.iteration3.smile.kplay.action.ActionBuilder[PullForTeamActionTypes](this, playActionBuilder, Map())

	override def createInput(data: Map[String,Any]): JsResult[Input] = {
		// The untyped map goes through JSON so the same jsonReads validation applies to every
		// input source.
		Input.fromJson(MapUtil.toJson(data))
	}

	override def createPre(request: RequestHeader, input: Input): Pre = {
		// The domain logic is looked up on each call, so every Pre holds whatever Smile provides
		// at that moment.
		Pre(
			request = request,
			input = input,
			domainLogicRef = Smile.grab[DomainLogicRef]
		)
	}

	/**
	 * Identity wrapper that lets a handler already written against Pre be passed where the
	 * framework expects one.
	 */
	def pre(f: Request[Pre] => Future[Output]) = f

	// Lets a handler written against the input run on the prepared request
	def apply(f: Request[Input] => Future[Output]) = {(rp: Request[Pre]) => f(rp.map(x => x.input))}
}

/**
 * Binds the framework's abstract Input and Pre types to this action's own classes.
 */
trait PullForTeamActionTypes extends ActionTypes {
	type Input = PullForTeamAction.Input
	type Pre = PullForTeamAction.Pre
}
