/*
 * Ties force-complete role resolution to the framework's contextual role resolver for
 * force-complete action types.
 */
package cytevo.writer.flow

import com.iteration3.smile.kplay.action.ContextualRoleResolver

trait ForceCompleteRoleResolverTrait extends ContextualRoleResolver[ForceCompleteActionTypes]
