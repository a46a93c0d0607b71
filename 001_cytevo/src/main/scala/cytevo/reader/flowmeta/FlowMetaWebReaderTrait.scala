/*
 * Defines a controller base whose final action returns the subclass's getMermaidJson string with
 * status 200, plus a holder that fetches flow domain logic lazily.
 */
package cytevo.reader.flowmeta

import play.api.http.Status
import play.api.libs.json.Json
import play.api.mvc._

import com.iteration3.Smile

abstract class FlowMetaWebReaderTrait(cc: ControllerComponents) extends AbstractController(cc) {
  final def getMermaidJsonView =
    // Json.toJson wraps the String as a JSON string value.
    GetMermaidJsonView.builder(this.controllerComponents.actionBuilder).requestToResult(request => new Results.Status(OK)(Json.toJson(getMermaidJson(request))))

  def getMermaidJson: Request[GetMermaidJsonView.Pre] => String }

class DomainLogicRef {
  lazy val flowDomain: com.quamevex.valeydomain.domainlogic.FlowDomainLogic = Smile.grab[com.quamevex.valeydomain.domainlogic.FlowDomainLogic]
}

class QueryLogicRef
