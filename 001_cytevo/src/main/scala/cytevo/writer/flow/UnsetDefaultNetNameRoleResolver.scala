/*
 * Grants access when CyteVoObject.holdsFlowRole finds that the request holds a listed contextual
 * role on the input's flow.
 */
package cytevo.writer.flow

import play.api.mvc.RequestHeader

class UnsetDefaultNetNameRoleResolver extends UnsetDefaultNetNameRoleResolverTrait {
	def resolve(requestHeader: RequestHeader, input: UnsetDefaultNetNameAction.Input, contextualList: List[String]): Boolean = {
		cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.fqFlowName, None, contextualList)
	}
}
