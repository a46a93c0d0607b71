/*
 * Defines the secured HTTP action behind the flow release-all route. A JSON body with one string
 * field is read into Input. Input is wrapped with the request header and a grabbed DomainLogicRef
 * into Pre, and converted into a ReleaseAllCommand input. The object's fixed settings are passed
 * to ActionBuilder: authentication on, with no roles, contextuals, interceptors or constraints.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionBuilder
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionPre
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.SecuredPostable
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.ReleaseAllCommand
import play.api.libs.json.JsPath
import play.api.libs.json.JsResult
import play.api.libs.json.Json
import play.api.libs.json.JsObject
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.mvc.AnyContent
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import play.api.mvc.Result
import scala.concurrent.Future

object ReleaseAllAction extends Action[ReleaseAllActionTypes]{
    type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

    val appId = "CyteVo"
    val fqName = "writer::CyteVo::Flow.releaseAll"
    val authenticate = true
    val roleList: List[String]
        =
        List[String]()
    val allowed: Option[Boolean] = None
    val orConnector: Option[Boolean] = None
    val contextualList: List[String]
        =
        List[String]()
            
    val globalInterceptorList: List[Nothing]
        =
        List[Nothing]()
    
    
    def builder(playActionBuilder : play.api.mvc.ActionBuilder[Request, AnyContent])
        = new ActionBuilder[ReleaseAllActionTypes](
            this, playActionBuilder, Map())
        
    /**
     * Turns the untyped map into JSON and reuses fromJson, so map input and body input share one
     * Reads and fail the same way on a missing or non-string fqFlowName.
     */
    override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))
    
    case class Input(
        fqFlowName: String) extends ActionInput with SecuredPostable {
        
        val routerUrlFragment = s"valey-api/flow/release-all"
        /**
         * The request header is not used; the command input carries only fqFlowName.
         */
        def toCommandInput(request: RequestHeader) = {
            ReleaseAllCommand.Input(fqFlowName)
        }
        
        /**
         * The cast holds because jsonWrites always builds a JsObject through Json.obj.
         */
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        override def toString(): String =
            // The explicit null branch prints fqFlowName=null, since calling toString on a null
            // field would throw.
            s"ReleaseAllAction.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"})"
    }
    
    object Input extends JsonReader[Input] {
        implicit val jsonWrites: Writes[Input] = new Writes[Input] {
            def writes(me: Input) = Json.obj(
                "fqFlowName" -> Json.toJson(me.fqFlowName))
        }
        
        def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
        
        implicit val jsonReads: Reads[Input] = 
            (JsPath \ "fqFlowName").read[String].map {
                case (fqFlowName) =>
                    Input(
                        fqFlowName)
            }
    }
    
    /**
     * Smile.grab runs on every call, so each Pre gets the DomainLogicRef current at that moment.
     */
    override def createPre(request: RequestHeader, input: Input) = Pre(request, input, Smile.grab[DomainLogicRef])
    val conditionStatusCodeList: List[(String, Int)]
        =
        List(
            ) ++ List(
            )
    
    /**
     * Returns the handler unchanged; it only fixes its type to Request[Pre].
     */
    def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f
    
    // Adapts a handler of the plain input to a handler of the prepared request
    def apply(f: Request[Input] => Future[Result]) : Request[Pre] => Future[Result]
        =
        // Request.map swaps the Pre body for its input and keeps the original headers.
        rp => { f(rp.map(_.input)) }
    
    case class Pre(
        request: RequestHeader,
        input: Input,
        domainLogicRef: DomainLogicRef
    ) extends ActionPre[Input] {
        
        def clist: List[Constraint] = {
            List(
                )
        }
        
        /**
         * Lazy, so the checker runs once, on first access, over the empty constraint list.
         */
        lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    }
}

trait ReleaseAllActionTypes extends ActionTypes {
    type Input = ReleaseAllAction.Input
    type Pre = ReleaseAllAction.Pre
}
