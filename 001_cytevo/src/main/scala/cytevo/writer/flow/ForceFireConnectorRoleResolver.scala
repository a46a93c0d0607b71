package cytevo.writer.flow

import play.api.mvc.RequestHeader

/** Contextual role resolver for ForceFireConnectorAction: the user must hold one of the roles for the flow.
  */
class ForceFireConnectorRoleResolver extends ForceFireConnectorRoleResolverTrait {
  def resolve(requestHeader: RequestHeader, input: ForceFireConnectorAction.Input, contextualList: List[String]): Boolean =
    cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
}
