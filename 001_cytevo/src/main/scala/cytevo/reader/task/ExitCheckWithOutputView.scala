/*
 * Defines the request action registered as "reader::CyteVo::Task.exitCheckWithOutput". Its input
 * is a task Id and an outputData string, read from a map by way of JSON. For each request,
 * createPre pairs the parsed Input with domain and query logic references taken from Smile, and
 * the resulting Pre carries an empty constraint list. A handler returns key/value Output pairs,
 * each written as a JSON object. The pre and apply methods adapt handler functions to the
 * Request[Pre] shape the action runs.
 */
package cytevo.reader.task

import com.iteration3.Smile

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.kplay.action.ActionBuilder

import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.Getable
import com.iteration3.smile.common.Constraint

import play.api.mvc._
/**
*
* INPUT:
* taskId -- Id of task
* outputData -- output map
*
* OUTPUT:
* list of key/value pairs
*
*/
trait ExitCheckWithOutputViewTypes extends ActionTypes {
	/**
	 * These bind the abstract Input and Pre of ActionTypes to the case classes below, so Action
	 * and ActionBuilder are typed against them.
	 */
	type Input = ExitCheckWithOutputView.Input
	type Pre = ExitCheckWithOutputView.Pre
}

object ExitCheckWithOutputView extends Action[ExitCheckWithOutputViewTypes] {

	type DomainLogicRef = cytevo.reader.task.DomainLogicRef
	type QueryLogicRef = cytevo.reader.task.QueryLogicRef

	val appId = "CyteVo"
    val fqName = "reader::CyteVo::Task.exitCheckWithOutput"
    val authenticate = false 
    val roleList = List[String]() 
    val allowed: Option[Boolean] = None 
    val orConnector: Option[Boolean] = None 
    val contextualList = List[String]() 
    val globalInterceptorList = List[Nothing]()

	/**
	 * The builder wraps the given Play builder with this action and an empty map.
	 */
	def builder(playActionBuilder:play.api.mvc.ActionBuilder[Request, AnyContent]) = 
		new ActionBuilder[ExitCheckWithOutputViewTypes](this, playActionBuilder, Map())

	//-------------------------------------
	// Input
	//-------------------------------------
	override def createInput(data:Map[String, Any]): JsResult[Input] = {
		// The map is converted to JSON before validation, so a missing taskId or outputData, or a
		// wrong type, gives a JsError rather than an exception.
		Input.fromJson(smile.utils.MapUtil.toJson(data))
	}

	case class Input(taskId:Id,outputData:String) extends ActionInput with Getable {
	    val routerUrlFragment = "valey-api/task/exit-check-with-output"
		/**
		 * The cast holds because jsonWrites always builds a JsObject.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString(): String =
			// A null field prints as "taskId=null" instead of failing on toString.
			s"ExitCheckWithOutputView.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"},${if (outputData == null) "outputData=null" else s"outputData=${outputData.toString}"})"
	}

	object Input extends smile.JsonReader[Input] {
		implicit val jsonWrites: Writes[Input] = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"taskId" -> Json.toJson(me.taskId),
				"outputData" -> Json.toJson(me.outputData))
			}

		def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]

		/**
		 * Both fields are required; {"outputData": "x"} alone fails on taskId.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "taskId").read[Id] and
			(JsPath \ "outputData").read[String])(Input.apply _)

	}

	//-------------------------------------
	// Pre
	//-------------------------------------
	case class Pre(
		request:RequestHeader, input:Input,
		domainLogicRef:DomainLogicRef, queryLogicRef:QueryLogicRef)
		extends smile.kplay.action.ActionPre[Input] {
	  	//Constraints
	  	def clist: List[Constraint] = List[Constraint]() 

	  	//SMILE-TODO remove lazy from "require"
	  	lazy val require = smile.common.ConstraintsChecker.checkConstraints(clist)
	}

	/**
	 * The logic references are looked up through Smile.grab each time a Pre is built.
	 */
	override def createPre(request:RequestHeader, input:Input): Pre = {
		new Pre(
			request, input,
			Smile.grab[DomainLogicRef],
			Smile.grab[QueryLogicRef])
	}

	//-------------------------------------
	// Output
	//-------------------------------------
	case class Output(key:String,value:String) extends smile.Jsonable {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
	}
	object Output {
		implicit val jsonWrites: Writes[Output] = new Writes[Output] {
			def writes(me: Output): JsObject = Json.obj(
				"key" -> Json.toJson(me.key),
				"value" -> Json.toJson(me.value))
			}
	}

	/**
	 * This joins two empty lists, so the list is empty.
	 */
	val conditionStatusCodeList: List[(String, Int)] = List[(String, Int)]() ++ List[(String, Int)]()

	/**
	 * The handler is returned unchanged, for code that needs the whole Pre.
	 */
	def pre(f: Request[Pre] => List[Output]) = f

	/**
	 * The handler sees only the Input, because rp.map replaces the Pre body with its input field.
	 */
	def apply(f: Request[Input] => List[Output]) = (rp:Request[Pre]) => f(rp.map(_.input))
}
