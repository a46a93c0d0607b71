/*
 * Builds the HTTP action that turns a request into the input of the domain remove-tag command for
 * a flow, and marks the action as requiring authentication. Request data arrives as a map, is
 * converted to JSON and parsed into Input by the companion's Reads. createPre then bundles the
 * request, the input and a DomainLogicRef taken from Smile.grab into Pre. Input.toCommandInput
 * copies flowId and key onto RemoveTagCommand.Input, and RemoveTagActionTypes binds Input and Pre
 * for the generic Action base.
 */
package cytevo.writer.flow

import com.quamevex.valeydomain
import com.iteration3.Smile
import com.iteration3.smile
import com.iteration3.smile.{IdReads, IdWrites}
import play.api.libs.functional.syntax._

object RemoveTagAction extends com.iteration3.smile.kplay.action.Action[cytevo.writer.flow.RemoveTagActionTypes] {

  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.removeTag"
  val authenticate = true
  /**
   * The role list is empty and allowed and orConnector are None, so no role rule is declared here.
   */
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList = List[String]()
  val globalInterceptorList = {
    List[Nothing]()
  }
  
  def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]) =
    new com.iteration3.smile.kplay.action.ActionBuilder(this, playActionBuilder, Map())

  /**
   * A missing or mistyped field comes back as a JsError from validate rather than as a thrown
   * exception.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))

  case class Input(

    flowId: com.iteration3.smile.Id,

    key: String
  ) extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.SecuredPostable {

    val routerUrlFragment = "valey-api/flow/remove-tag"

    def toCommandInput(request: play.api.mvc.RequestHeader) = {
      valeydomain.commandset.flow.RemoveTagCommand.Input(
        flowId = flowId
        
        ,
        key = key
        
      )
    }

    /**
     * The cast holds because jsonWrites always builds the value with Json.obj.
     */
    def toJson = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * A null field prints as name=null, so toString is never called on null.
     */
    override def toString = s"RemoveTagAction.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${if (key == null) "key=null" else s"key=${key.toString}"})"

  }

  object Input extends smile.JsonReader[Input] {

    implicit val jsonWrites: play.api.libs.json.Writes[Input] = new play.api.libs.json.Writes[Input] {
      def writes(me: Input) = play.api.libs.json.Json.obj(        "flowId" -> {implicitly[play.api.libs.json.Writes[com.iteration3.smile.Id]].writes(me.flowId)}
,
        "key" -> {implicitly[play.api.libs.json.Writes[String]].writes(me.key)}
      )
    }

    def fromJson(json: play.api.libs.json.JsObject) = json.validate[Input]

    /**
     * Both paths are required; reading fails if either is absent or has the wrong type.
     */
    implicit val jsonReads: play.api.libs.json.Reads[Input] = (
      (play.api.libs.json.JsPath \ "flowId").read[com.iteration3.smile.Id] and
      (play.api.libs.json.JsPath \ "key").read[String]
    ) (Input.apply _)

  }

  override def createPre(request: play.api.mvc.RequestHeader, input: cytevo.writer.flow.RemoveTagAction.Input) = Pre(request, input,
    Smile.grab[DomainLogicRef])

  case class Pre(
                  request: play.api.mvc.RequestHeader,
                  input: RemoveTagAction.Input,
                  domainLogicRef: DomainLogicRef
  ) extends com.iteration3.smile.kplay.action.ActionPre[Input] {

    import com.iteration3.smile.common.Constraint

    /**
     * No constraints are declared, so checkConstraints always receives an empty list; require
     * evaluates it on first access.
     */
    def clist: List[Constraint] = List()

    lazy val require: Map[String, String] = com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)

  }

  /**
   * Both lists are empty, so no condition is mapped to a status code.
   */
  val conditionStatusCodeList: List[Tuple2[String, Int]] =     List[Tuple2[String, Int]]() ++
    List[Tuple2[String, Int]]()

  /**
   * Returns the handler unchanged, since it already takes Request[Pre].
   */
  def pre(f: play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result]): play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result] = f

  def apply(f: play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result]): play.api.mvc.Request[Pre] => scala.concurrent.Future[play.api.mvc.Result] = {
    // Maps each Request[Pre] to a Request[Input], so the handler sees only the parsed input and
    // not domainLogicRef.
    rp => f(rp.map { pre => pre.input })
  }

}

trait RemoveTagActionTypes extends com.iteration3.smile.kplay.action.ActionTypes  {
  type Input = RemoveTagAction.Input
  type Pre = RemoveTagAction.Pre
}
