/*
 * Grants access only when the requester holds one of the contextual roles on the flow named in the
 * input.
 */
package cytevo.writer.flow

import play.api.mvc._
class SetDefaultNetNameRoleResolver extends SetDefaultNetNameRoleResolverTrait {
  override def resolve(requestHeader: RequestHeader, input:SetDefaultNetNameAction.Input, contextualList: List[String]): Boolean = {
    cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.fqFlowName, None, contextualList)
  }
}
