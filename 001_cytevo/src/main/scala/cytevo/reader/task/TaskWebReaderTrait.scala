/*
 * Base controller for the task readers. Subclasses supply each handler function, and the final
 * view members wrap it in the action's builder and answer 200 with the result as JSON.
 */
package cytevo.reader.task

import play.api.mvc.{AbstractController, ControllerComponents, Request}
import play.api.libs.json.Json

abstract class TaskWebReaderTrait(cc: ControllerComponents) extends AbstractController(cc) {

  //--------------------------------------------------
  // GetTaskNameListView
  //--------------------------------------------------
  def getTaskNameList: Request[GetTaskNameListView.Pre] => GetTaskNameListView.Output
  final def getTaskNameListView = GetTaskNameListView.builder(
    this.controllerComponents.actionBuilder
  ).requestToResult { request =>
    // Json.toJson needs an implicit Writes for the handler's result type in scope at this point.
    val result = getTaskNameList(request)
    Ok(Json.toJson(result))
  }

  //--------------------------------------------------
  // ExitCheckWithOutputView
  //--------------------------------------------------
  def exitCheckWithOutput: Request[ExitCheckWithOutputView.Pre] => List[ExitCheckWithOutputView.Output]
  final def exitCheckWithOutputView = ExitCheckWithOutputView.builder(
    this.controllerComponents.actionBuilder
  ).requestToResult { request =>
    val result = exitCheckWithOutput(request)
    Ok(Json.toJson(result))
  }
}

// Marker types referenced by the view objects' Pre
class DomainLogicRef

/**
 * Like DomainLogicRef, this class has no members.
 */
class QueryLogicRef
