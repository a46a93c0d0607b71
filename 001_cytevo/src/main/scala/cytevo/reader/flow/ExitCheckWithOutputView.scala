/*
 * Declares an action that takes a flow id and a document string and whose handler returns a list
 * of key/value pairs. Request data arrives as a map, is turned into JSON and validated into Input
 * by createInput. createPre then bundles the request and that input with domain and query logic
 * references fetched through Smile.grab. The Pre it builds carries an empty constraint list. apply
 * adapts a handler written against Request[Input] into one over Request[Pre].
 */
package cytevo.reader.flow

import play.api.mvc._

import play.api.libs.json._
import play.api.libs.functional.syntax._

import com.iteration3.smile._
import com.iteration3.smile.common._

import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.{Action, ActionBuilder}

object ExitCheckWithOutputView extends Action[ExitCheckWithOutputViewTypes] {

	type DomainLogicRef = cytevo.reader.flow.DomainLogicRef
	type QueryLogicRef = cytevo.reader.flow.QueryLogicRef

	val appId = "CyteVo"
	val fqName = "reader::CyteVo::Flow.exitCheckWithOutput"
	val authenticate = false
	val roleList = List[String]( )
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	val contextualList =  List[String]()
	val globalInterceptorList = List[Nothing]()
	/**
	 * Both lists are empty, so no condition is mapped to a status code.
	 */
	val conditionStatusCodeList = List[(String, Int)]() ++ List[(String, Int)]()
	def builder (playActionBuilder:play.api.mvc.ActionBuilder[play.api.mvc.Request, AnyContent] ) = new com.iteration3.smile.kplay.action.ActionBuilder(this,playActionBuilder, Map[String, Int]())
	/**
	 * Goes through jsonReads, so a missing or mistyped flowId or document gives a JsError instead
	 * of throwing.
	 */
	override def createInput(data:Map[String, Any]):JsResult[Input] = Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
	case class Input (flowId:com.iteration3.smile.Id,document:String) extends com.iteration3.smile.kplay.action.ActionInput  with com.iteration3.smile.kplay.action.Getable {
		val routerUrlFragment:String  = "valey-api/flow/exit-check-with-output"
		
		def toJson:play.api.libs.json.JsObject = play.api.libs.json.Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]
		
		/**
		 * Null fields are printed as "name=null" rather than calling toString on them, which would
		 * throw a NullPointerException.
		 */
		override def toString = "ExitCheckWithOutputView.Input("+( if(flowId == null) "flowId=null" else ("flowId="+flowId.toString))+","+( if(document == null) "document=null" else ("document="+document.toString))+")"
	
	}
	object Input extends com.iteration3.smile.JsonReader[Input]{
		implicit val jsonWrites = new play.api.libs.json.Writes[Input]{
			def writes(me:Input): play.api.libs.json.JsObject = play.api.libs.json.Json.obj( "flowId" -> play.api.libs.json.Json.toJson(me.flowId), "document" -> play.api.libs.json.Json.toJson(me.document))
		}
		def fromJson(json:JsObject) = json.validate[Input]
		/**
		 * Both keys are required, and they are read in the order of Input.apply's parameters,
		 * flowId then document.
		 */
		implicit val jsonReads: play.api.libs.json.Reads[Input]= {
			import play.api.libs.functional.syntax._
			(
				(play.api.libs.json.JsPath \ "flowId").read[com.iteration3.smile.Id] and 
				(play.api.libs.json.JsPath \ "document").read[String]
			)(Input.apply _)
		}
	}
	case class Output (key:String,value:String) extends com.iteration3.smile.Jsonable {
		
		def toJson:play.api.libs.json.JsObject = play.api.libs.json.Json.toJson(this)(Output.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]
		
	
	}
	object Output{
		implicit val jsonWrites = new play.api.libs.json.Writes[Output]{
			def writes(me:Output): play.api.libs.json.JsObject = play.api.libs.json.Json.obj( "key" -> play.api.libs.json.Json.toJson(me.key), "value" -> play.api.libs.json.Json.toJson(me.value))
		}
	}
	override def createPre(request:play.api.mvc.RequestHeader, input:Input) = Pre(request,input, com.iteration3.Smile.grab[DomainLogicRef], com.iteration3.Smile.grab[QueryLogicRef])
	case class Pre (request:play.api.mvc.RequestHeader, input:Input,domainLogicRef:DomainLogicRef,queryLogicRef:QueryLogicRef)  extends com.iteration3.smile.kplay.action.ActionPre[Input] {
	
		def clist = {
			List[Constraint]()
		}
		/**
		 * Being lazy, the constraint check runs only when require is first read.
		 */
		lazy val require = com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)
	
	}
	/**
	 * Returns the handler unchanged, for handlers that need the whole Pre, including the logic
	 * references.
	 */
	def pre(f:((play.api.mvc.Request[Pre]) => List[Output])) = f
	/**
	 * Request.map swaps only the body, so the wrapped handler keeps the original headers but sees
	 * just the Input.
	 */
	def apply(f:((play.api.mvc.Request[Input]) => List[Output])):(play.api.mvc.Request[Pre]=>List[Output]) = (rp:(play.api.mvc.Request[Pre])) => f(rp.map(_.input))
}
