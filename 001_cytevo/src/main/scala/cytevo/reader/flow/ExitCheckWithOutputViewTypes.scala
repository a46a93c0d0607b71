/*
 * Binds the action's Input and Pre types to ExitCheckWithOutputView's classes.
 */
package cytevo.reader.flow

import com.iteration3.smile.kplay.action._

trait ExitCheckWithOutputViewTypes extends ActionTypes {
	type Input = ExitCheckWithOutputView.Input
	type Pre = ExitCheckWithOutputView.Pre
}
