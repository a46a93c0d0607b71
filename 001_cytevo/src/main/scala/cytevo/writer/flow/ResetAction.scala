/*
 * Defines an authenticated action that resets a flow. Incoming map data is turned into JSON and
 * validated into an Input. createPre then wraps the request, the input and a DomainLogicRef taken
 * from Smile into a Pre. apply lets a handler written against Request[Input] run on Request[Pre].
 * The Input maps to a ResetCommand input, and the result is an Output carrying newFlowId.
 */
package cytevo.writer.flow

import scala.concurrent.Future
import play.api.libs.functional.syntax._
import play.api.mvc._
import play.api.libs.json._
import com.iteration3._
import com.iteration3.smile.{JsonReader, Jsonable}
import com.iteration3.smile.`package`._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.Action
import cytevo.CyteVoObject
import com.quamevex.valeydomain.commandset.flow.ResetCommand

object ResetAction extends Action[ResetActionTypes] {

  val appId: String = "CyteVo"
  val fqName: String = "writer::CyteVo::Flow.reset"

  val authenticate: Boolean = true

  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None

  /**
   * Paired with contextualRoleResolverClazz, which names ResetRoleResolver as the resolver class
   * for this contextual role.
   */
  val contextualList: List[String] = List("FlowSupervisor")

  val globalInterceptorList: List[Nothing] = Nil

  /**
   * Both operands are empty, so no condition-to-status mappings are configured.
   */
  val conditionStatusCodeList: List[(String, Int)] = Nil ++ Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): com.iteration3.smile.kplay.action.ActionBuilder[ResetActionTypes] =
    new com.iteration3.smile.kplay.action.ActionBuilder[ResetActionTypes](ResetAction, playActionBuilder, Map())

  override def contextualRoleResolverClazz: Option[Class[_ <: ContextualRoleResolver[ResetActionTypes]]] = Some(classOf[ResetRoleResolver])

	  import com.iteration3.smile.utils.MapUtil

	  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef
			
	    // Converting the map to JSON first means map and JSON payloads share one Reads; bad data
	    // gives a JsError rather than an exception.
	    override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

	    case class Input(
	      flowId: Id, 
	      reason: Option[String] = None
	    ) extends ActionInput with SecuredPostable {
	      
	    		val routerUrlFragment = "valey-api/flow/reset"
	    		
	        // whoDidIt is taken from the request, not from the payload, so a client cannot set it
	        // through JSON.
	        def toCommandInput(request: RequestHeader) = {
	    			new ResetCommand.Input(
	    				flowId = flowId,
	    	reason = reason,    				
	    				whoDidIt = CyteVoObject.authUser(request)
	    			)				    			    	
	    		}
	    	

	      def toJson = {
	        Json.toJson(this).asInstanceOf[JsObject]
	      }      
	      
	      /**
	       * Null checks cover instances built directly with null fields rather than through
	       * jsonReads.
	       */
	      override def toString(): String = {
	        "ResetAction.Input(" +
	          (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString()) + "," +
	          (if (reason == null) "reason=null" else "reason=" + reason.toString()) + ")"
	      } 
				    
	    }

	    object Input extends JsonReader[Input] {
	      import play.api.libs.json._
	      import play.api.libs.functional.syntax._      
	      import com.iteration3.smile._
	      
	      implicit val jsonWrites: Writes[Input] = new Writes[Input] {
	        def writes(me: Input): JsObject = {
	          Json.obj(
	            "flowId" -> me.flowId,
	                  "reason" -> me.reason          )
	        }
	      }
	              
	      def fromJson(json: JsObject): JsResult[Input] = {      
	        json.validate[Input]
	      }
	                
	      /**
	       * reason uses readNullable, so an absent or null reason becomes None, while a missing
	       * flowId fails validation.
	       */
	      implicit val jsonReads: Reads[Input] = (
	        (JsPath \ "flowId").read[Id] and
	          (JsPath \ "reason").readNullable[String]
	      )(Input.apply _)          
	            
	    }

	    case class Output(
	      newFlowId: Id
	    ) extends Jsonable {

	      def toJson = Json.toJson(this).asInstanceOf[JsObject]
	    }

	    object Output {
	      import play.api.libs.json._
	      import com.iteration3.smile._
	      
	      implicit val jsonWrites: Writes[Output] = new Writes[Output] {
	        def writes(me: Output): JsObject = {
	          Json.obj(
	            "newFlowId" -> me.newFlowId
	          )
	        }
	      }        
	    }

	    // The DomainLogicRef is fetched from Smile on every call to createPre.
	    override def createPre(request: RequestHeader, input: Input): Pre = Pre(request, input, Smile.grab[DomainLogicRef])

	    case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {

	      def clist: List[Constraint] = Nil

	      /**
	       * Lazy, so the empty constraint list is checked only when require is first read.
	       */
	      lazy val require = ConstraintsChecker.checkConstraints(clist)
	    }

	    // Identity: the handler is returned unchanged.
	    def pre(f: Request[Pre] => Future[Output]): Request[Pre] => Future[Output] = {
	      f
	    }        
                        
    // Maps each Request[Pre] to its input, so the wrapped handler never sees the DomainLogicRef.
    def apply(f: Request[Input] => Future[Output]): Request[Pre] => Future[Output] = {
      rp: Request[Pre] => {f(rp.map(_.input))}
    }
  
}

/**
 * Binds the abstract type members to the nested Input and Pre classes.
 */
trait ResetActionTypes extends ActionTypes {
  type Input = ResetAction.Input
  type Pre = ResetAction.Pre
}
