/*
 * Binds the generic action's Input and Pre types to ForceFireConnectorAction's case classes.
 */
package cytevo.writer.flow

import com.iteration3.smile.kplay.action._

trait ForceFireConnectorActionTypes extends ActionTypes {

	type Input = cytevo.writer.flow.ForceFireConnectorAction.Input
	type Pre = cytevo.writer.flow.ForceFireConnectorAction.Pre
}
