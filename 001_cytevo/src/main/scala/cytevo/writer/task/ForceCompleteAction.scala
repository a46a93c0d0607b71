    /*
     * Defines a Play action for force-completing a task: request data is validated into an Input
     * holding a task id and an optional comment. That input is then wrapped with the request and a
     * DomainLogicRef from Smile.grab into a Pre. The constraints on Pre are an empty list, so its
     * require check has nothing to test. Handlers written against Input are adapted to receive
     * Pre, and Input also converts to ForceCompleteCommand.Input and round-trips through JSON.
     */
    package cytevo.writer.task

        import com.quamevex.valeydomain.commandset.task.ForceCompleteCommand

    import com.iteration3.Smile
    import com.iteration3.smile.{IdReads, IdWrites}
    import com.iteration3.smile.kplay.action.{Action, ActionBuilder, ActionTypes}
    import play.api.libs.functional.syntax._

    object ForceCompleteAction extends Action[ForceCompleteActionTypes] {
      type DomainLogicRef = cytevo.writer.task.DomainLogicRef

        val appId = "CyteVo"
        val fqName = "writer::CyteVo::Task.forceComplete"

        val authenticate: Boolean = true

        val roleList: List[String] = Nil
      val allowed: Option[Boolean] = None
        
      val orConnector: Option[Boolean] = None

        val contextualList: List[String] = Nil
        val globalInterceptorList: List[Nothing] = Nil
        val conditionStatusCodeList: List[(String, Int)] = Nil ++ Nil
      
        def builder(playActionBuilder: play.api.mvc.ActionBuilder[play.api.mvc.Request, play.api.mvc.AnyContent]): ActionBuilder[ForceCompleteActionTypes] = new ActionBuilder(this, playActionBuilder, Map())

      /**
       * The raw map is first turned into JSON and then validated with jsonReads, so a missing or
       * non-Id taskId gives a JsError and an absent comment gives None.
       */
      override def createInput(data: collection.immutable.Map[String, Any]): play.api.libs.json.JsResult[ForceCompleteAction.Input] = {
import com.iteration3.smile.utils.MapUtil

Input.fromJson(MapUtil.toJson(data))
      }

      override def createPre(request: play.api.mvc.RequestHeader, input: ForceCompleteAction.Input): ForceCompleteAction.Pre = Pre(request, input, Smile.grab[DomainLogicRef])

      // Returns the handler unchanged, so it receives the whole Pre, including domainLogicRef, in
      // the request body.
      def pre(f: play.api.mvc.Request[ForceCompleteAction.Pre] => scala.concurrent.Future[play.api.mvc.Result]) = f
      // rp.map swaps the Pre body for its input and keeps the request headers, so the wrapped
      // handler never sees domainLogicRef.
      def apply(f: play.api.mvc.Request[ForceCompleteAction.Input] => scala.concurrent.Future[play.api.mvc.Result]): play.api.mvc.Request[ForceCompleteAction.Pre] => scala.concurrent.Future[play.api.mvc.Result] = { rp => f(rp.map(_.input)) }

      
            case class Input(        taskId: com.iteration3.smile.Id,
        
            comment: Option[String] = None)
          extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.SecuredPostable {
            val routerUrlFragment = "valey-api/task/force-complete"

            

            def toCommandInput(request: play.api.mvc.RequestHeader) = {
              ForceCompleteCommand.Input(        taskId,
        
            comment)
            }

            

            // The cast holds because jsonWrites always builds its result with Json.obj.
            def toJson: play.api.libs.json.JsObject = play.api.libs.json.Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]
            
            // Each field is null-checked before toString is called on it.
            override def toString: String = "ForceCompleteAction.Input(" + (if (taskId==null) "taskId=null" else "taskId=" + taskId.toString) + "," + (if (comment==null) "comment=null" else "comment=" + comment.toString) + ")"
          }

          object Input extends com.iteration3.smile.JsonReader[Input] {
            implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
    
      // A None comment is written as JSON null, which readNullable reads back as None.
      def writes(me: Input): play.api.libs.json.JsObject = play.api.libs.json.Json.obj(
            "taskId" -> play.api.libs.json.Json.toJson(me.taskId),
            "comment" -> play.api.libs.json.Json.toJson(me.comment)
          )  
    }
            def fromJson(json: play.api.libs.json.JsObject) = json.validate(jsonReads)

            // The two paths are combined with the functional-builder syntax and applied to
            // Input.apply in field order, taskId first, then comment.
            implicit val jsonReads: play.api.libs.json.Reads[Input] = (
              (play.api.libs.json.JsPath \ "taskId").read[com.iteration3.smile.Id] and
            (play.api.libs.json.JsPath \ "comment").readNullable[String]
            )(Input.apply _)
          }

      case class Pre(        request: play.api.mvc.RequestHeader,
        input: ForceCompleteAction.Input, 
domainLogicRef: DomainLogicRef
        )
          extends com.iteration3.smile.kplay.action.ActionPre[ForceCompleteAction.Input] {
          def clist: List[com.iteration3.smile.common.Constraint] =  List() 
    
/**
 * Lazy, so the check runs on first access only, and with clist empty it has no constraint to
 * check.
 */
lazy val require = com.iteration3.smile.common.ConstraintsChecker.checkConstraints(this.clist)

        }
        
    }

    trait ForceCompleteActionTypes extends ActionTypes {
      type Input = cytevo.writer.task.ForceCompleteAction.Input
      type Pre = cytevo.writer.task.ForceCompleteAction.Pre
    }
