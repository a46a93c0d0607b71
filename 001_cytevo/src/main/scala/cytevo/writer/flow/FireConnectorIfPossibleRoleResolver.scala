package cytevo.writer.flow

import play.api.mvc.RequestHeader

/** Contextual role resolver for FireConnectorIfPossibleAction: the user must hold one of the roles for the flow.
  */
class FireConnectorIfPossibleRoleResolver extends FireConnectorIfPossibleRoleResolverTrait {
  def resolve(requestHeader: RequestHeader, input: FireConnectorIfPossibleAction.Input, contextualList: List[String]): Boolean =
    cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
}
