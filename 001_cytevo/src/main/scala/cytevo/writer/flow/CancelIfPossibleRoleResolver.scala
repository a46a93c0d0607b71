/*
 * Answers the contextual role check for CancelIfPossibleAction by delegating to
 * CyteVoObject.holdsFlowRole, returning its Boolean unchanged.
 */
package cytevo.writer.flow

import play.api.mvc.RequestHeader

class CancelIfPossibleRoleResolver extends CancelIfPossibleRoleResolverTrait {
	def resolve(requestHeader: RequestHeader, input: cytevo.writer.flow.CancelIfPossibleAction.Input, contextualList : List[String]) : Boolean =
		// Only the input's flowId is consulted; other input fields play no part.
		cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
}
