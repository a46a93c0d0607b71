/*
 * Wraps each abstract handler in a final Play action. Each view object's builder receives the
 * controller's action builder. The resulting action passes the typed request to the matching
 * handler and writes the handler's value as a 200 JSON response. A subclass supplies only the four
 * handler functions, and the request plumbing and JSON encoding stay here and in the view objects.
 */
package cytevo.reader.flow

import play.api.mvc.{AbstractController, ControllerComponents, Request}
import play.api.libs.json.Json

abstract class FlowWebReaderTrait(cc: ControllerComponents) extends AbstractController(cc) {

  //--------------------------------------------------
  // GetFlowNameListView
  //--------------------------------------------------
  def getFlowNameList: Request[GetFlowNameListView.Pre] => GetFlowNameListView.Output
  final def getFlowNameListView = GetFlowNameListView.builder(
    this.controllerComponents.actionBuilder
  ).requestToResult { request =>
    val result = getFlowNameList(request)
    // Json.toJson needs an implicit Writes for the output type to be in scope, for example from
    // its companion object.
    Ok(Json.toJson(result))
  }

  //--------------------------------------------------
  // ExitCheckWithOutputView
  //--------------------------------------------------
  def exitCheckWithOutput: Request[ExitCheckWithOutputView.Pre] => List[ExitCheckWithOutputView.Output]
  /**
   * This handler returns a List, so the response body is a JSON array, empty when the check yields
   * no pairs.
   */
  final def exitCheckWithOutputView = ExitCheckWithOutputView.builder(
    this.controllerComponents.actionBuilder
  ).requestToResult { request =>
    val result =exitCheckWithOutput(request)
    Ok(Json.toJson(result))
  }

  //--------------------------------------------------
  // getFlowStallSetListView
  //--------------------------------------------------
  def getFlowStallSetList: Request[GetFlowStallSetListView.Pre] => List[GetFlowStallSetListView.Output]
  final def getFlowStallSetListView = GetFlowStallSetListView.builder(
    this.controllerComponents.actionBuilder
  ).requestToResult { request =>
    val result =getFlowStallSetList(request)
    Ok(Json.toJson(result))
  }

  //--------------------------------------------------
  // GetFlowStallListView
  //--------------------------------------------------
  def getFlowStallList: Request[GetFlowStallListView.Pre] => List[GetFlowStallListView.Output]
  final def getFlowStallListView = GetFlowStallListView.builder(
    this.controllerComponents.actionBuilder
  ).requestToResult { request =>
    val result =getFlowStallList(request)
    Ok(Json.toJson(result))
  }
}

// Marker types referenced by the view objects' Pre
class DomainLogicRef

class QueryLogicRef
