/*
 * Binds the action's Input and Pre types to CompleteAction's nested classes.
 */
package cytevo.writer.task

import com.iteration3.smile.kplay.action._

trait CompleteActionTypes extends ActionTypes {
  type Input = cytevo.writer.task.CompleteAction.Input
  type Pre = cytevo.writer.task.CompleteAction.Pre
}
