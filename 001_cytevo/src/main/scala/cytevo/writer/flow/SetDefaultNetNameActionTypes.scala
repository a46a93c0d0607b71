/*
 * Ties the action's Input and Pre types to the generic action framework.
 */
package cytevo.writer.flow

import com.iteration3.smile.kplay.action.ActionTypes
trait SetDefaultNetNameActionTypes extends ActionTypes  {  
  type Input = SetDefaultNetNameAction.Input
  type Pre = SetDefaultNetNameAction.Pre
  
  
}
