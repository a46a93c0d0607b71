package cytevo.writer.flow

import play.api.mvc.RequestHeader

/** Contextual role resolver for FireConnectorIfPossibleAction; currently permits every request.
  */
class FireConnectorIfPossibleRoleResolver extends FireConnectorIfPossibleRoleResolverTrait {
  def resolve(requestHeader: RequestHeader, input: FireConnectorIfPossibleAction.Input, contextualList: List[String]): Boolean = true
}
