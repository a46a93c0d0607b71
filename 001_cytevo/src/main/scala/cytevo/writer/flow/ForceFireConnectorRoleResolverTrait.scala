package cytevo.writer.flow

import com.iteration3.smile.kplay.action.ContextualRoleResolver

/**
 * Fixes the contextual role resolver's type parameter to the ForceFireConnector action types.
 */
trait ForceFireConnectorRoleResolverTrait extends ContextualRoleResolver[ForceFireConnectorActionTypes]
