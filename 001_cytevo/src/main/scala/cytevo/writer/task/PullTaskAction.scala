/*
 * Reads a JSON body with taskId and userName into Input, then wraps it with the request and a
 * DomainLogicRef fetched by Smile.grab into Pre, whose empty constraint list lets every request
 * pass its checks. Input converts into a PullTaskCommand.Input carrying the same two fields. The
 * action requires authentication, and apply lets a handler written for Request[Input] run on
 * Request[Pre]. PullTaskActionTypes binds this Input and Pre for the action framework.
 */
package cytevo.writer.task

import play.api.libs.json._
import play.api.libs.functional.syntax._
import scala.concurrent.Future
import play.api.mvc._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.task.PullTaskCommand

object PullTaskAction extends com.iteration3.smile.kplay.action.Action[PullTaskActionTypes] {

	type DomainLogicRef = cytevo.writer.task.DomainLogicRef

    val appId = "CyteVo"
    
    val fqName = "writer::CyteVo::Task.pullTask"

    val authenticate = true

    val roleList = List[String]()

	val allowed: Option[Boolean] = None

	val orConnector: Option[Boolean] = None

	val contextualList = List[String]()

	val globalInterceptorList = List()

    def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request,AnyContent]) = 
    	new com.iteration3.smile.kplay.action.ActionBuilder[PullTaskActionTypes](PullTaskAction, playActionBuilder, Map())

	/**
	 * The map goes through JSON and validation, so a missing or mistyped field yields a JsError
	 * result rather than an exception.
	 */
	override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

	case class Input(

		taskId: Id

		,userName: String
		)
		extends com.iteration3.smile.kplay.action.ActionInput
		with com.iteration3.smile.kplay.action.SecuredPostable {

		val routerUrlFragment = "valey-api/task/pull-task"

		/**
		 * The request header is unused; the command receives only the two input fields.
		 */
		def toCommandInput(request: RequestHeader) = {

			new PullTaskCommand.Input (

				taskId
				,userName
			)
		}

		def toJson = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * A null field prints as name=null instead of throwing, e.g. userName null gives
		 * "userName=null".
		 */
		override def toString(): String =
			"PullTaskAction.Input(" +
				(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) +
				"," +
				(if (userName == null) "userName=null" else "userName=" + userName.toString) +
				")"
	}

	object Input extends JsonReader[Input] {

		implicit val jsonWrites: Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] {
			def writes(me: Input) = Json.obj(

				"taskId" -> Json.toJson(me.taskId)
			
				,"userName" -> Json.toJson(me.userName)
		)}

		def fromJson(json: JsObject) = json.validate[Input]

		/**
		 * Both keys are required; taskId is parsed by IdReads and userName must be a JSON string.
		 */
		implicit val jsonReads: Reads[Input] = (

			(JsPath \ "taskId").read(IdReads) and

			(JsPath \ "userName").read[String]
		)(Input.apply _)
	}

	case class Pre(

		request: RequestHeader,
		input: Input,
		domainLogicRef: DomainLogicRef
	) extends com.iteration3.smile.kplay.action.ActionPre[Input] {

		def clist: List[Constraint] = Nil

		/**
		 * Lazy, so checking happens on first access; with clist empty nothing is rejected.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}

	override def createPre(request: RequestHeader, input: Input) =
		Pre(request, input, Smile.grab[DomainLogicRef])

	val conditionStatusCodeList = List [(String, Int)] ( )

	/**
	 * Returns the handler unchanged.
	 */
	def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

	// Adapts a handler of the plain input to a request carrying the prepared Pre
	def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = {
		rp => f(rp.map(p => p.input))
	}
}


trait PullTaskActionTypes extends com.iteration3.smile.kplay.action.ActionTypes {

	type Input = PullTaskAction.Input

	type Pre = PullTaskAction.Pre
}
