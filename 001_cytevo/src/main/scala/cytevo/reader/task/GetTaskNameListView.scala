/*
 * Describes one read action, by its fully qualified name, that takes a single fqFlowName string
 * and returns a list of task names. A request's data map is turned into JSON and read into Input.
 * createPre then bundles the request header, that input and two logic references fetched from
 * Smile into Pre. The handler adapters let the action body work on either the plain Input or the
 * whole Pre, and Output is written as JSON with one taskNameList array.
 */
package cytevo.reader.task

import com.iteration3.Smile
import com.iteration3.smile.kplay.action.ActionBuilder
import com.iteration3.smile.kplay.action.Getable
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionPre
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionTypes

import com.iteration3.smile.JsonReader
import play.api.libs.json._
import play.api.mvc.Request
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.Jsonable

object GetTaskNameListView extends Action[GetTaskNameListViewTypes] {
  val appId = "CyteVo"
  val fqName = "reader::CyteVo::Task.getTaskNameList"
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val contextualList: List[String] = Nil
  val globalInterceptorList: List[Nothing] = Nil

  def builder(playActionBuilder: play.api.mvc.ActionBuilder[Request, play.api.mvc.AnyContent]): ActionBuilder[GetTaskNameListViewTypes] =
    new ActionBuilder(this, playActionBuilder, Map())

  /**
   * A map without a fqFlowName key gives a JsError from the Reads below, not an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Output(
    taskNameList: List[String] = Nil,
  ) extends Jsonable {
    /**
     * Uses the companion's Writes, which always builds a Json.obj, so the cast to JsObject holds.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj(
          "taskNameList" -> Json.toJson(me.taskNameList),
        )
      }
    }
  }

  case class Input(
    fqFlowName: String,
  ) extends ActionInput with Getable {
    val routerUrlFragment = "valey-api/task/get-task-name-list"
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      // The null check keeps toString from throwing, because calling fqFlowName.toString on null
      // would fail.
      s"GetTaskNameListView.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"})"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "fqFlowName" -> Json.toJson(me.fqFlowName),
        )
      }
    }
    def fromJson(json: JsObject): JsResult[Input] = json.validate[Input]
    /**
     * fqFlowName has no default, so a missing or non-string value fails the read.
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "fqFlowName").read[String].map(Input.apply)
    }
  }

  type DomainLogicRef = cytevo.reader.task.DomainLogicRef
  type QueryLogicRef = cytevo.reader.task.QueryLogicRef

  override def createPre(request: play.api.mvc.RequestHeader, input: Input): Pre =
    // The two references are looked up from Smile each time a Pre is created.
    Pre(request, input, Smile.grab[DomainLogicRef], Smile.grab[QueryLogicRef])

  case class Pre(
    request: play.api.mvc.RequestHeader,
    input: Input,
    domainLogicRef: DomainLogicRef,
    queryLogicRef: QueryLogicRef,
  ) extends ActionPre[Input] {
    def clist: List[Constraint] = Nil
    /**
     * Lazy, so the checker runs only on first access; with clist empty it gets an empty list.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
  }

  val conditionStatusCodeList: List[(String, Int)] = Nil ++ Nil

  /**
   * apply lets a handler that needs only Input serve a Pre request by mapping the body to its
   * input; pre passes a Pre handler through unchanged.
   */
  def apply(f: Request[Input] => Output): Request[Pre] => Output = rp => f(rp.map(_.input))
  def pre(f: Request[Pre] => Output): Request[Pre] => Output = f
}

/**
 * Binds the action's type members to this object's Input and Pre classes.
 */
trait GetTaskNameListViewTypes extends ActionTypes {
  type Input = GetTaskNameListView.Input
  type Pre = GetTaskNameListView.Pre
}
