/*
 * Declares an HTTP action that needs authentication and takes three strings (a parent flow name, a
 * task name and a child flow net name), which toCommandInput copies into a
 * SetChildFlowNetNameCommand input. A map or JSON body becomes an Input through jsonReads.
 * createPre then pairs the request and Input with a DomainLogicRef fetched by grab. The action has
 * no roles, constraints or interceptors, and apply lets a handler written for Request[Input] run
 * on Request[Pre].
 */
package cytevo.writer.task

import com.iteration3.Smile.grab
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker.checkConstraints
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil.toJson
import com.quamevex.valeydomain.commandset.task.SetChildFlowNetNameCommand
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, Reads, Writes, _}
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.concurrent.Future

trait SetChildFlowNetNameActionTypes extends ActionTypes {
  type Input = SetChildFlowNetNameAction.Input
  type Pre = SetChildFlowNetNameAction.Pre
}

object SetChildFlowNetNameAction extends Action[SetChildFlowNetNameActionTypes] {
  type DomainLogicRef = cytevo.writer.task.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.setChildFlowNetName"
  val authenticate = true
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList = List[String]()

  val globalInterceptorList = List()

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, AnyContent]): ActionBuilder[SetChildFlowNetNameActionTypes] = {
    new ActionBuilder(this, playActionBuilder, Map[String, Interceptor[This]]())
  }

  /**
   * The map is turned into JSON first so that map input and JSON bodies go through the same
   * jsonReads validation.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = {
    Input.fromJson(toJson(data))
  }

  case class Input(fqParentFlowName: String,taskName: String,childFlowNetName: String) extends ActionInput with SecuredPostable {

    val routerUrlFragment = "valey-api/task/set-child-flow-net-name"

    def toCommandInput(request: RequestHeader): SetChildFlowNetNameCommand.Input = {
      new SetChildFlowNetNameCommand.Input(
        fqParentFlowName=this.fqParentFlowName,
        taskName=this.taskName,
        childFlowNetName=this.childFlowNetName)
    }

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Prints each field as name=value, or as name=null when the field is null, so printing a
     * directly built Input does not throw; for example, a null taskName prints taskName=null.
     */
    override def toString(): String = {
      "SetChildFlowNetNameAction.Input(" +
      (if(fqParentFlowName == null) "fqParentFlowName=null" else  s"fqParentFlowName=${this.fqParentFlowName.toString}")  + "," +
      (if(taskName == null) "taskName=null" else  s"taskName=${this.taskName.toString}")  + "," +
      (if(childFlowNetName == null) "childFlowNetName=null" else  s"childFlowNetName=${this.childFlowNetName.toString}")  +
    ")"}
  }

  object Input extends JsonReader[Input]{

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "fqParentFlowName" -> Json.toJson(me.fqParentFlowName),
        "taskName" -> Json.toJson(me.taskName),
        "childFlowNetName" -> Json.toJson(me.childFlowNetName)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input](jsonReads)

    /**
     * All three fields are required strings, so a missing key or a non-string value makes
     * validation fail with a JsError at that path.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqParentFlowName").read[String] and
      (JsPath \ "taskName").read[String] and
      (JsPath \ "childFlowNetName").read[String]
    )(Input.apply _)
  }

  override def createPre(request: RequestHeader, input: Input): Pre = {
      new Pre(request, input, grab[DomainLogicRef])
  }

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input]{
    /**
     * The list is empty, so require checks nothing; because require is lazy, any constraints added
     * here are checked once, on first access.
     */
    def clist:List[Constraint] = List()
    lazy val require = checkConstraints(clist)
  }

  val conditionStatusCodeList = List[(String, Int)]()

  /**
   * Returns the handler unchanged, because this action defines no preconditions.
   */
  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = {
    f
  }

  // Adapts a handler that works on the plain input to a request carrying the Pre.
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp:Request[Pre] =>
    // rp.map keeps the request headers and swaps the Pre body for its input.
    f(rp.map { p => p.input})
    }
}
