/*
 * Allows the change-priority action only when CyteVoObject.holdsFlowRole returns true for the
 * request, the input's flowId and the contextual roles.
 */
package cytevo.writer.flow

import ChangePriorityAction._

class  ChangePriorityRoleResolver extends ChangePriorityRoleResolverTrait {
  /*
    Return false if access not allowed
   */
  def resolve(requestHeader: play.api.mvc.RequestHeader, input: Input, contextualList: List[String]): Boolean = {

    cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
  }
}
