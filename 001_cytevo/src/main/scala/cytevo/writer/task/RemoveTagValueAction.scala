/*
 * Defines a secured action that removes one tag value, identified by key and value, from a task.
 * Request data arrives as a map, is turned into JSON and validated into an Input holding taskId,
 * key and value. createPre then pairs that Input with the request header and a DomainLogicRef to
 * form Pre. apply lets a handler written against the Input see only that Input, while
 * Input.toCommandInput maps the same fields onto RemoveTagValueCommand.Input.
 */
package cytevo.writer.task

import scala.concurrent.Future

import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.Result

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils._
import com.quamevex.valeydomain.commandset.task._

object RemoveTagValueAction extends Action[RemoveTagValueActionTypes] { action =>
type DomainLogicRef = cytevo.writer.task.DomainLogicRef

val appId = "CyteVo"
val fqName = "writer::CyteVo::Task.removeTagValue"

	/*** Meta ***/

	val authenticate = true
	val roleList: List[String] = Nil
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	val contextualList: List[String] = Nil

	val globalInterceptorList: List[Nothing] = Nil
	val conditionStatusCodeList: List[(String, Int)] = Nil ++ Nil

	/*** Builder ***/

	def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) = 
		new ActionBuilder[RemoveTagValueActionTypes](action, playActionBuilder)

	/*** Flow ***/

	override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))
	override def createPre(request: play.api.mvc.RequestHeader, input: Input): Pre = Pre(request, input, grab[DomainLogicRef])

	def pre(f: play.api.mvc.Request[Pre] => Future[Result]) = f 
	// Adapts a handler over Request[Input] to one over Request[Pre] by mapping each body to its
	// input field, so the handler never sees the header or the DomainLogicRef.
	def apply(f: play.api.mvc.Request[Input] => Future[Result]) = { rp: play.api.mvc.Request[Pre] => f(rp.map(_.input)) }

	case class Input(taskId: Id, key: String, value: String) extends ActionInput with SecuredPostable {
		val routerUrlFragment = "valey-api/task/remove-tag-value"

		/**
		 * The request header is ignored; the three fields pass to the command unchanged.
		 */
		def toCommandInput(request: play.api.mvc.RequestHeader) = RemoveTagValueCommand.Input(taskId, key, value)

		/**
		 * The cast holds because jsonWrites builds its result with Json.obj, which returns a
		 * JsObject.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Each field is checked for null before toString, so an Input with a null key still prints
		 * as key=null.
		 */
		override def toString(): String = "RemoveTagValueAction.Input(" +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
			(if (key == null) "key=null" else "key=" + key.toString) + "," +
			(if (value == null) "value=null" else "value=" + value.toString) + ")"
	}

	object Input extends JsonReader[Input] {
		implicit val jsonWrites: Writes[Input] = new Writes[Input] {
		def writes(me: Input) = Json.obj(
			"taskId" -> me.taskId,
			"key" -> me.key,
			"value" -> me.value
		)}

		def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
		/**
		 * All three fields are required; for example, JSON without "value" yields a JsError at the
		 * path /value.
		 */
		implicit val jsonReads: Reads[Input] = (
    (JsPath \ "taskId").read[Id] and
		(JsPath \ "key").read[String] and
		(JsPath \ "value").read[String]
		)(apply _)
	}

	case class Pre(request: play.api.mvc.RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
		// constraints
		def clist: List[Constraint] = Nil

		/**
		 * Lazy, so the constraints are checked only when require is first read.
		 */
		lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
	}
}

trait RemoveTagValueActionTypes extends ActionTypes { self =>
	type Input = RemoveTagValueAction.Input
	type Pre = RemoveTagValueAction.Pre
}
