/*
 * Binds the Input and Pre members of ActionTypes to the types declared by ReleaseOneAction.
 */
package cytevo.writer.flow

import com.iteration3.smile.kplay.action.ActionTypes

trait ReleaseOneActionTypes extends ActionTypes {
  type Input = ReleaseOneAction.Input
  type Pre = ReleaseOneAction.Pre
}
