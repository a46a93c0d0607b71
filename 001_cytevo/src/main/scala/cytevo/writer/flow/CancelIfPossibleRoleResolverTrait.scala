/*
 * Fixes ContextualRoleResolver to CancelIfPossibleActionTypes without adding members;
 * CancelIfPossibleRoleResolver supplies resolve.
 */
package cytevo.writer.flow

import com.iteration3.smile.kplay.action.ContextualRoleResolver

trait CancelIfPossibleRoleResolverTrait extends ContextualRoleResolver[CancelIfPossibleActionTypes] {
}
