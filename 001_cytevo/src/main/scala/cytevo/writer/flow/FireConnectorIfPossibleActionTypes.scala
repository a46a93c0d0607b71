/*
 * Binds the generic action's Input and Pre types to this action's case classes.
 */
package cytevo.writer.flow

import com.iteration3._

trait FireConnectorIfPossibleActionTypes extends smile.kplay.action.ActionTypes {
  type Input = FireConnectorIfPossibleAction.Input
  type Pre = FireConnectorIfPossibleAction.Pre

}
