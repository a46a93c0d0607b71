/*
 * Defines a Play endpoint that adds a key/value tag to a task by turning request data into an
 * `AddTagCommand` input. A raw field map becomes JSON, which is validated into `Input` through the
 * companion's `Reads`. `createPre` then wraps that input, the request header and a
 * `DomainLogicRef` in a `Pre`. `apply` adapts a handler over `Input` so it can run on a request
 * carrying `Pre`.
 */
package cytevo.writer.task

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.`package`.{IdReads, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.task.AddTagCommand
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, _}
import play.api.mvc.{ActionBuilder ⇒ PlayActionBuilder, _}

import scala.concurrent.Future

object AddTagAction extends Action[AddTagActionTypes] {

	type DomainLogicRef = cytevo.writer.task.DomainLogicRef

	val appId = "CyteVo"
	val fqName = "writer::CyteVo::Task.addTag"
	val authenticate = true
	val roleList: List[String] = List()
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	val contextualList: List[String] = List()
	val globalInterceptorList = List()

	def builder(playActionBuilder: PlayActionBuilder[Request, AnyContent]) =
		new ActionBuilder[AddTagActionTypes](this, playActionBuilder, Map())

	/**
	 * Validation failures, such as a missing field or a wrong type, come back as a `JsError`
	 * rather than being thrown.
	 */
	override def createInput(data: Map[String, Any]): JsResult[AddTagAction.Input] = {
		Input.fromJson(MapUtil.toJson(data))
	}

	case class Input(taskId: Id, key: String, value: String
	) extends ActionInput with SecuredPostable {

		val routerUrlFragment = "valey-api/task/add-tag"

		def toCommandInput(request: RequestHeader) = AddTagCommand.Input(
			taskId = taskId,
			key = key,
			value = value
		)

		def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

		/**
		 * Each field is null-checked so printing a partly built input does not throw.
		 */
		override def toString(): String = "AddTagAction.Input(" +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
			(if (key == null) "key=null" else "key=" + key.toString) + "," +
			(if (value == null) "value=null" else "value=" + value.toString) + ")"
	}

	object Input extends JsonReader[AddTagAction.Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input) = Json.obj(
				"taskId" -> Json.toJson(me.taskId)(IdWrites),
				"key" -> Json.toJson(me.key),
				"value" -> Json.toJson(me.value)
			)
		}

		def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]

		/**
		 * All three fields are required, so a body like {"taskId":…, "key":"k"} fails with an
		 * error at path /value.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "taskId").read[Id](IdReads) and
				(JsPath \ "key").read[String] and
				(JsPath \ "value").read[String]
			) (Input.apply _)
	}

	override def createPre(request: RequestHeader, input: AddTagAction.Input) = Pre(request, input, grab[DomainLogicRef])

	case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef
	) extends ActionPre[AddTagAction.Input] {

		def clist: List[Constraint] = List()

		/**
		 * `clist` is empty, so this check has no constraints to test; being lazy, it runs only
		 * when first read.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(clist)
	}

	val conditionStatusCodeList = List[(String, Int)]() ++ List()

	def pre(f: Request[AddTagAction.Pre] => Future[Result]) = f

	/**
	 * The request body is narrowed from `Pre` to its `input`, so the wrapped handler never sees
	 * `domainLogicRef`.
	 */
	def apply(f: Request[AddTagAction.Input] => Future[Result]) = { rp: Request[AddTagAction.Pre] =>
		f(rp.map(_.input))
	}
}

trait AddTagActionTypes extends ActionTypes {
	type Input = cytevo.writer.task.AddTagAction.Input
	type Pre = cytevo.writer.task.AddTagAction.Pre
}
