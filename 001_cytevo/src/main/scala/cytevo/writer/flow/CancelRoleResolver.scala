/*
 * Answers the role check for CancelAction inputs through CyteVoObject.holdsFlowRole, keyed by the
 * input's flowId and the contextual list.
 */
package cytevo.writer.flow

import play.api.mvc.RequestHeader

class CancelRoleResolver extends CancelRoleResolverTrait {
	def resolve(requestHeader: RequestHeader, input: cytevo.writer.flow.CancelAction.Input, contextualList : List[String]) : Boolean =
		cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
}
