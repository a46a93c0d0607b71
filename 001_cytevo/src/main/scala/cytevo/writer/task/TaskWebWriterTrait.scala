/*
 * Exposes task commands as Play HTTP actions. Each action reads its request through a
 * command-specific builder, turns the body's input into that command's Input, and sends it to the
 * queue of the TaskCommandSet returned by Smile.grab. It then answers with status 200 carrying the
 * queued result as JSON. The actions share no state, since each request does its own lookup and
 * send, so they need no call order among themselves. A subclass supplies the ControllerComponents,
 * and their action builder is where every action here starts.
 */
package cytevo.writer.task
import com.iteration3.Smile
import com.quamevex.valeydomain.commandset.task._
import play.api.mvc.{AbstractController, Action, AnyContent, ControllerComponents, Results}

import scala.concurrent.ExecutionContext.Implicits.global

/**
 * Abstract, so a concrete subclass must pass in the ControllerComponents; AbstractController
 * exposes them again as controllerComponents, whose actionBuilder seeds every builder below. No
 * member here is abstract, and because every action is final, a subclass can add routes of its own
 * but cannot change how these are handled.
 */
abstract class TaskWebWriterTrait(cc: ControllerComponents) extends AbstractController(cc) {

//////////////////////////////////////////////////
// WebWriterTrait
//////////////////////////////////////////////////

  final def assignAction: Action[AnyContent] =
    // The builder object decides how the request and its body are read, and asyncRequestToResult
    // takes the block as a function from that request to a future result. The request parameter is
    // implicit so that any call in the block asking for an implicit request receives it.
    AssignAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      // toCommandInput gets both the body's input and the whole request, so the command input can
      // draw on request data beyond the body. The ascribed type states which command the queue
      // receives, so change it together with the builder object on the line above.
      val input: AssignCommand.Input = request.body.input.toCommandInput(request)
      // Only a successful queue result is mapped, and it always becomes status 200 with the
      // result's JSON. A failed result passes through map untouched, so this block never builds an
      // error response. The map callback runs on the global execution context imported at the top
      // of the file.
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Same pattern as assignAction. Only the builder and the Input type change, and both must name
   * the same command.
   */
  final def pullAction: Action[AnyContent] =
    PullAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: PullCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Every action from here down repeats the assign body line for line. When adding one, copy it
   * and rename the method, the builder object and the Input type together, since those three names
   * are all that differ between actions.
   */
  final def pullForTeamAction: Action[AnyContent] =
    PullForTeamAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: PullForTeamCommand.Input = request.body.input.toCommandInput(request)
      // Smile.grab sits inside the block, so the command set is looked up each time a request runs
      // rather than once when the controller is built.
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def pullAnyAction: Action[AnyContent] =
    PullAnyAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: PullAnyCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def pullTaskAction: Action[AnyContent] =
    PullTaskAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: PullTaskCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def deallocateAction: Action[AnyContent] =
    DeallocateAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: DeallocateCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Deallocating everything is its own command, sent as one queue message per request; this action
   * does not loop over deallocateAction.
   */
  final def deallocateAllAction: Action[AnyContent] =
    DeallocateAllAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: DeallocateAllCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def reassignAction: Action[AnyContent] =
    ReassignAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: ReassignCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def startAction: Action[AnyContent] =
    StartAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: StartCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def proceedAction: Action[AnyContent] =
    ProceedAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: ProceedCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def saveAction: Action[AnyContent] =
    SaveAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: SaveCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Saving and completing go to the queue as one SaveAndCompleteCommand, so one request gives one
   * message and one response rather than two separate calls through saveAction and completeAction.
   */
  final def saveAndCompleteAction: Action[AnyContent] =
    SaveAndCompleteAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: SaveAndCompleteCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def suspendAction: Action[AnyContent] =
    SuspendAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: SuspendCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def resumeAction: Action[AnyContent] =
    ResumeAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: ResumeCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def rescueAction: Action[AnyContent] =
    RescueAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: RescueCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * The result is mapped to status 200 here as in every other action. The mapping never inspects
   * what the command produced, so a successful raise-exception request still answers 200 with the
   * result's JSON.
   */
  final def raiseExceptionAction: Action[AnyContent] =
    RaiseExceptionAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: RaiseExceptionCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def completeAction: Action[AnyContent] =
    CompleteAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: CompleteCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Forced and plain completion differ in this file only by the command type and builder used; how
   * the two are handled is left to the command set behind the queue.
   */
  final def forceCompleteAction: Action[AnyContent] =
    ForceCompleteAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: ForceCompleteCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def retryAction: Action[AnyContent] =
    RetryAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: RetryCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def cancelAction: Action[AnyContent] =
    CancelAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: CancelCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Setting and clearing the child flow net name are two separate commands, each with its own
   * builder, Input type and action, rather than one action taking an optional value.
   */
  final def setChildFlowNetNameAction: Action[AnyContent] =
    SetChildFlowNetNameAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: SetChildFlowNetNameCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def unsetChildFlowNetNameAction: Action[AnyContent] =
    UnsetChildFlowNetNameAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: UnsetChildFlowNetNameCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def changePriorityAction: Action[AnyContent] =
    ChangePriorityAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: ChangePriorityCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def addCommentAction: Action[AnyContent] =
    AddCommentAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: AddCommentCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * As with every action, a successful queue result becomes status 200 whatever it holds. A caller
   * therefore learns whether the completion actually happened only from the JSON body, not from
   * the status code, and the same holds for cancelIfPossibleAction below.
   */
  final def completeIfPossibleAction: Action[AnyContent] =
    CompleteIfPossibleAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: CompleteIfPossibleCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def cancelIfPossibleAction: Action[AnyContent] =
    CancelIfPossibleAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: CancelIfPossibleCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def recheckAction: Action[AnyContent] =
    RecheckAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: RecheckCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Tag changes come as three commands here, adding a tag, removing a tag and removing a tag
   * value, each with its own action, builder and Input type.
   */
  final def addTagAction: Action[AnyContent] =
    AddTagAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: AddTagCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  final def removeTagAction: Action[AnyContent] =
    RemoveTagAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: RemoveTagCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }

  /**
   * Removing a single tag value is a separate command from removing the whole tag in
   * removeTagAction, so the two requests reach the queue as different Input types.
   */
  final def removeTagValueAction: Action[AnyContent] =
    RemoveTagValueAction.builder(controllerComponents.actionBuilder).asyncRequestToResult { implicit request =>
      val input: RemoveTagValueCommand.Input = request.body.input.toCommandInput(request)
      Smile.grab[TaskCommandSet].sendToQ(input).map(x => Results.Status(play.api.http.Status.OK)(x.toJson))
    }


}

/**
 * Declared at package level beside the controller and outside its body; it takes no constructor
 * parameters and has no members.
 */
class DomainLogicRef
