/*
 * Exposes flow commands as asynchronous Play HTTP actions that all run one pipeline. Each action
 * is built by its companion object's builder around the controller's action builder and receives a
 * request whose body has that companion's Pre type. The body's input is turned into a command
 * input together with the request itself, then passed to sendToQ on the FlowCommandSet obtained
 * through Smile.grab. The returned Future is mapped to a 200 response carrying the output's JSON,
 * so the reply is produced only once that Future completes. DomainLogicRef separately holds a
 * FlowDomainLogic that is fetched lazily.
 */
package cytevo.writer.flow

import com.iteration3.Smile
import com.quamevex.valeydomain.commandset.flow.{CreateCommand, FlowCommandSet}
import com.quamevex.valeydomain.domainlogic.FlowDomainLogic
import play.api.http.{Status => HttpStatus}
import play.api.mvc.{AbstractController, ControllerComponents, Request, Results}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
 * Concrete controllers supply the ControllerComponents, and every action below is final, so
 * subclasses can add endpoints but cannot change these.
 */
abstract class FlowWebWriterTrait(cc: ControllerComponents) extends AbstractController(cc) {

  /**
   * The builder is given Play's action builder from the components, so body parsing into
   * CreateAction.Pre happens before this lambda runs; the lambda returns a Future of a result
   * rather than a result.
   */
  final def createAction = CreateAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { request: Request[CreateAction.Pre] =>
    // The whole request is handed to the conversion alongside the parsed input, so the command
    // input can draw on request data as well as the body.
    val input = request.body.input.toCommandInput(request)
    // The command set is fetched through Smile.grab on every request instead of being kept in a
    // field; the explicit type records that a create input yields CreateCommand.Output.
    val res: Future[CreateCommand.Output] = Smile.grab[FlowCommandSet].sendToQ(input)

    // The callback runs on Scala's global execution context imported above, not on Play's injected
    // one. If the Future fails, this map is skipped and the failure goes to Play's error handling,
    // so a non-200 reply here comes only from a failed Future.
    res.map {
      x =>
        // The status is fixed at OK whatever the output holds, and any outcome the command reports
        // travels only inside x.toJson.
        new Results.Status(HttpStatus.OK)(x.toJson)
    }
  }

  /**
   * The type of res is inferred from what sendToQ returns for RecheckAction's input, unlike the
   * annotated type in createAction; the rest of the pipeline is unchanged.
   */
  final def recheckAction = RecheckAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[RecheckAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def rescueAction = RescueAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[RescueAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def forceCompleteAction = ForceCompleteAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ForceCompleteAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def cancelAction = CancelAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[CancelAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def addCommentAction = AddCommentAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[AddCommentAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def addCommentToTaskAction = AddCommentToTaskAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[AddCommentToTaskAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def changePriorityAction = ChangePriorityAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ChangePriorityAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  /**
   * The companion object is the only thing that differs between actions here: it fixes the Pre
   * body type, and that type decides which command input reaches sendToQ.
   */
  final def fireConnectorIfPossibleAction = FireConnectorIfPossibleAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[FireConnectorIfPossibleAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  /**
   * This is a separate endpoint from fireConnectorIfPossibleAction with its own Pre type, so any
   * difference between the two lies in their inputs and in how the command set handles them, not
   * in this controller.
   */
  final def forceFireConnectorAction = ForceFireConnectorAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ForceFireConnectorAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def cancelIfPossibleAction = CancelIfPossibleAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[CancelIfPossibleAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  /**
   * Setting and unsetting the default net name are separate endpoints with separate body types,
   * rather than one endpoint with a flag.
   */
  final def setDefaultNetNameAction = SetDefaultNetNameAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[SetDefaultNetNameAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def unsetDefaultNetNameAction = UnsetDefaultNetNameAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[UnsetDefaultNetNameAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def resetAction = ResetAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ResetAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def addTagAction = AddTagAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[AddTagAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def removeTagAction = RemoveTagAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[RemoveTagAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def removeTagValueAction = RemoveTagValueAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[RemoveTagValueAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def stallAction = StallAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[StallAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  /**
   * Like stallAction, the response is 200 with the output's JSON; the shape of the output depends
   * only on what the command set returns for this input.
   */
  final def stallAllAction = StallAllAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[StallAllAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def releaseAction = ReleaseAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ReleaseAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  final def releaseAllAction = ReleaseAllAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ReleaseAllAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

  /**
   * The last action repeats the same steps, so a change to how responses are built has to be made
   * in every action of this class.
   */
  final def releaseOneAction = ReleaseOneAction.builder(controllerComponents.actionBuilder).asyncRequestToResult {
    request: Request[ReleaseOneAction.Pre] =>

      val input = request.body.input.toCommandInput(request)

      val res = Smile.grab[FlowCommandSet].sendToQ(input)

      res.map { x =>
        new Results.Status(HttpStatus.OK)(x.toJson)
      }
  }

}

/**
 * This class is independent of the controller above and keeps no state apart from its single lazy
 * field.
 */
class DomainLogicRef {
  /**
   * The lookup is deferred until the field is first read and runs at most once per instance; later
   * reads reuse that value. If Smile.grab throws, a later read tries the lookup again, as Scala
   * does for lazy vals whose initializer fails.
   */
  lazy val flowDomain = Smile.grab[FlowDomainLogic]
}
