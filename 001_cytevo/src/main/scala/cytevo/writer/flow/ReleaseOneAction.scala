/*
 * Defines an authenticated HTTP action that reads a single flow id and turns it into a release-one
 * command input. A raw parameter map goes through createInput, becomes JSON and is decoded by the
 * companion's jsonReads. createPre then pairs the request and decoded Input with a domain logic
 * reference fetched through Smile.grab. Pre carries no constraints, and apply strips a Pre request
 * back down to its Input before calling the handler.
 */
package cytevo.writer.flow
import com.iteration3.Smile
import com.iteration3.smile.{JsonReader, _}
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand.{Input => CommandInput}
import play.api.libs.json.{Json, Reads, Writes, _}
import play.api.mvc.{AnyContent, Request, RequestHeader, Result}

import scala.collection.immutable._
import scala.concurrent._

object ReleaseOneAction extends Action[ReleaseOneActionTypes] {
  type DomainLogicRef = cytevo.writer.flow.DomainLogicRef

  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Flow.releaseOne"

  val authenticate = true
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None

  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request,play.api.mvc.AnyContent]): ActionBuilder[ReleaseOneActionTypes] = {
    new ActionBuilder[ReleaseOneActionTypes](this, playActionBuilder, Map())
  }

  /**
   * Converting the map to JSON first lets map and JSON callers share jsonReads, so a missing or
   * mistyped flowId comes back as a JsError instead of an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = {
    Input.fromJson(MapUtil.toJson(data))
  }

  case class Input(flowId: Id) extends ActionInput
  with SecuredPostable {

    val routerUrlFragment: String = "valey-api/flow/release-one"
    /**
     * The request header is not read; the command is built from flowId alone.
     */
    def toCommandInput(request: RequestHeader): CommandInput = {
      CommandInput(flowId = flowId)
    }

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * The null check avoids a NullPointerException from flowId.toString, so Input(null) prints as
     * ReleaseOneAction.Input(flowId=null).
     */
    override def toString(): String =
      s"ReleaseOneAction.Input(${
        "flowId=" + {
          if (flowId eq null) "null"
          else flowId.toString
        }
      })"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }

    def fromJson(json: JsObject): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * Only the "flowId" key is read; any other keys in the object are ignored.
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "flowId").read[Id].map(Input(_))
    }
  }

  case class Pre(request: RequestHeader, input: Input, domainLogicRef: DomainLogicRef) extends ActionPre[Input] {
    def clist: List[Constraint] = {
      Nil
    }

    /**
     * Being lazy, the constraint check runs only on first access and at most once per Pre.
     */
    lazy val require: Map[String, String] = {
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  override def createPre(request: RequestHeader, input: Input) = {
    Pre(request, input, Smile.grab[DomainLogicRef])
  }

  /**
   * Both lists are empty, so the concatenation is empty.
   */
  val conditionStatusCodeList: List[(String, Int)] = List() ++ List()

  def pre(f: Request[Pre] => Future[Result]): Request[Pre] => Future[Result] = f

  /**
   * rp.map keeps the request's headers but swaps its Pre body for the Input it holds, so an
   * Input-based handler can serve where a Pre request is expected.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Pre] => Future[Result] = { rp =>
    f(rp.map(_.input))
  }

}
