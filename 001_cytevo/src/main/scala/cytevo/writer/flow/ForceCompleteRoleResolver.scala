/*
 * Authorizes force-complete requests by checking the caller's flow role for the input's flow id
 * against the contextual role list.
 */
package cytevo.writer.flow

import play.api.mvc.RequestHeader

class ForceCompleteRoleResolver extends ForceCompleteRoleResolverTrait {

	override def resolve(requestHeader : RequestHeader, input : ForceCompleteActionTypes#Input, contextualList : List[String]) : Boolean = {
		cytevo.CyteVoObject.holdsFlowRole(requestHeader, input.flowId, contextualList)
	}
}
