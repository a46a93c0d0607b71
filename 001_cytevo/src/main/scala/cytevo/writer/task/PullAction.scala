/*
 * Defines the "pull" task endpoint in CyteVo, built on Smile's Action framework. Incoming data
 * arrives as a map, is turned into JSON and read into an Input that requires three string fields.
 * createPre then bundles the request header, that Input and a DomainLogicRef obtained through
 * Smile.grab into a Pre. apply lets a handler written against Request[Input] serve a Request[Pre].
 * Input converts to a PullCommand input, and Output serializes an optional taskId.
 */
package cytevo.writer.task

import scala.concurrent.Future
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

object PullAction extends
  Action[PullActionTypes] {

  type DomainLogicRef = cytevo.writer.task.DomainLogicRef
  val appId = "CyteVo"
  val fqName = "writer::CyteVo::Task.pull"
  val authenticate = true
  val roleList : List[ String ] = List()
  val allowed : Option[ Boolean ] = None
  val orConnector : Option[ Boolean ] = None
  val contextualList : List[ String ] = List()
  val globalInterceptorList : List[ Nothing ] = List()

  def builder( playActionBuilder : play.api.mvc.ActionBuilder[ play.api.mvc.Request, play.api.mvc.AnyContent ])
  : ActionBuilder[ PullActionTypes ] = {
    new ActionBuilder[ PullActionTypes ]( this, playActionBuilder, Map())
  }

  /**
   * The map is converted to JSON by MapUtil and then validated with jsonReads, so a missing or
   * non-string field comes back as a JsError rather than an exception.
   */
  override def createInput( data : Map[ String, Any ]) : JsResult[ Input ] = {
    Input.fromJson(( MapUtil.toJson( data )))
  }

  case class Input(
                        fqFlowName : String
                        , taskName : String
                        , userName : String
                        ) extends
  ActionInput with SecuredPostable {
    val routerUrlFragment = "valey-api/task/pull"

    /**
     * The request header is unused. The three fields are copied by name into the command's input.
     */
    def toCommandInput( request : play.api.mvc.RequestHeader ) : com.quamevex.valeydomain.commandset.task.PullCommand.Input = {

      com.quamevex.valeydomain.commandset.task.PullCommand.Input(
        fqFlowName = fqFlowName
        , taskName = taskName
        , userName = userName
        )
    }

    def toJson : JsObject = {
      Json.toJson( this )( Input.jsonWrites ).asInstanceOf[ JsObject ]
    }

    /**
     * Fields are checked for null before calling toString on them. For example,
     * Input("f","t",null) prints as PullAction.Input(fqFlowName=f,taskName=t,userName=null).
     */
    override def toString = {
      "PullAction.Input(" +
        ( if (  fqFlowName == null ) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString ) + "," +
        ( if (  taskName == null ) "taskName=null" else "taskName=" + taskName.toString ) + "," +
        ( if (  userName == null ) "userName=null" else "userName=" + userName.toString ) + ")"
    }
  }

  object Input extends JsonReader[ Input ] {

    implicit val jsonWrites = new Writes[ Input ] {
      def writes( me : Input ) : JsObject = { Json.obj(
        "fqFlowName" -> Json.toJson( me.fqFlowName )
        , "taskName" -> Json.toJson( me.taskName )
        , "userName" -> Json.toJson( me.userName )
      )}
    }

    def fromJson( json : JsObject ) : JsResult[ Input ] = { json.validate[ Input ]( jsonReads ) }

    /**
     * All three keys are required and must be strings. The combined reader accumulates a
     * path-tagged error for each one that fails.
     */
    implicit val jsonReads : Reads[ Input ] = {
      (
        ( JsPath \ "fqFlowName" ).read[ String ] and
          ( JsPath \ "taskName" ).read[ String ] and
          ( JsPath \ "userName" ).read[ String ]
        )(PullAction.Input.apply _)
    }
  }

  /**
   * taskId is None unless a handler sets it.
   */
  case class Output(
                         taskId : Option[ Id ] = None
                         ) extends Jsonable {
    def toJson : JsObject = {
      Json.toJson( this )( Output.jsonWrites ).asInstanceOf[ JsObject ]
    }
  }

  object Output {
    implicit val jsonWrites = new Writes[ Output ] {
      def writes( me : Output ) : JsObject = { Json.obj(
        "taskId" -> Json.toJson( me.taskId )
      )}
    }
  }

  override def createPre( request : play.api.mvc.RequestHeader, input : Input ) : Pre =
    // The DomainLogicRef is fetched through Smile.grab every time a Pre is created, not stored on
    // the object.
    Pre( request, input, Smile.grab[ DomainLogicRef ] )

  val conditionStatusCodeList : List[ ( String, Int ) ] = List()

  /**
   * Returns the handler unchanged.
   */
  def pre(f: play.api.mvc.Request[ Pre ] => Future[ Output ]) : play.api.mvc.Request[ Pre ] => Future[ Output ] = f

  def apply( f : play.api.mvc.Request[ Input ] => Future[ Output ])
  : play.api.mvc.Request[ Pre ] => Future[ Output ] =
    // Only the request body is replaced, Pre becoming its input, so the handler still sees the
    // original headers.
    rp => { f( rp.map( pre => pre.input )) }

  case class Pre(
                      request : play.api.mvc.RequestHeader
                      , input : Input
                      , domainLogicRef : DomainLogicRef
                      )
    extends ActionPre[ Input ] {

    import com.iteration3.smile.common._

    def clist : List[ Constraint ] = { List() }

    /**
     * This is lazy, so the check runs on first access. Because clist is empty, the checker always
     * receives an empty list.
     */
    lazy val require : Map[ String, String ] = { ConstraintsChecker.checkConstraints(( clist )) }

  }

}

trait PullActionTypes
  extends ActionTypes {
  type Input = cytevo.writer.task.PullAction.Input
  type Pre = cytevo.writer.task.PullAction.Pre
}
