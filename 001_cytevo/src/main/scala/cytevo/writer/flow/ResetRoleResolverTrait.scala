/*
 * Ties the contextual role resolver contract to the reset action's types.
 */
package cytevo.writer.flow

import com.iteration3.smile.kplay.action._

trait ResetRoleResolverTrait extends ContextualRoleResolver[ResetActionTypes] {
}
