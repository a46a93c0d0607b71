/*
 * Empty base binding the change-priority resolver to its action types.
 */
package cytevo.writer.flow

trait ChangePriorityRoleResolverTrait extends com.iteration3.smile.kplay.action.ContextualRoleResolver[ChangePriorityActionTypes] {

}
