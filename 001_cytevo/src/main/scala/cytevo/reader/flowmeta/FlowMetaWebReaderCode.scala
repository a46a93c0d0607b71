package cytevo.reader.flowmeta

import play.api.mvc._

import javax.inject._

import com.quamevex.spec.MermaidReader

@Singleton
class FlowMetaWebReaderCode @Inject() (cc: ControllerComponents) extends FlowMetaWebReaderTrait(cc: ControllerComponents) {
  // Falls back to an empty JSON object when no diagram can be built
  override def getMermaidJson: Request[GetMermaidJsonView.Pre] => String =
    // The view encodes this value again, so a missing diagram reaches clients as the quoted string
    // "{}".
    GetMermaidJsonView.apply(request =>
      (MermaidReader.toMermaid(request.body.fqFlowName, request.body.netName).map(_.toJsonString).getOrElse("{}"))) }
