/*
 * Answers the reset action's contextual role check by asking CyteVoObject.holdsFlowRole about the
 * input's flowId.
 */
package cytevo.writer.flow

// Implement business rules here.
class ResetRoleResolver extends ResetRoleResolverTrait {

  def resolve(requestHeader: play.api.mvc.RequestHeader,
    input: ResetAction.Input,
    contextualList: List[String]) = {

    cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
  }
}
