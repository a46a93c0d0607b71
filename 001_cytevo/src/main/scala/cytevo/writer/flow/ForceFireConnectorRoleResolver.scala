package cytevo.writer.flow

import play.api.mvc.RequestHeader

/** Contextual role resolver for ForceFireConnectorAction; currently permits every request.
  */
class ForceFireConnectorRoleResolver extends ForceFireConnectorRoleResolverTrait {
  def resolve(requestHeader: RequestHeader, input: ForceFireConnectorAction.Input, contextualList: List[String]): Boolean = true
}
