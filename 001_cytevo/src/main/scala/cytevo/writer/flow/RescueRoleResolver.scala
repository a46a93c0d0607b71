/*
 * Answers the rescue action's contextual role check by asking CyteVoObject.holdsFlowRole about the
 * input's flowId.
 */
package cytevo.writer.flow

// Implement business rules here.
class RescueRoleResolver extends RescueRoleResolverTrait {

  def resolve(requestHeader: play.api.mvc.RequestHeader,
    input: RescueAction.Input,
    contextualList: List[String]) = {

    cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
  }
}
