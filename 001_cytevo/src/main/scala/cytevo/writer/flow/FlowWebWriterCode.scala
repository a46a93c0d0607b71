/*
 * Singleton injectable flow web writer, built from FlowWebWriterTrait with injected controller
 * components.
 */
package cytevo.writer.flow

import javax.inject._
import play.api.mvc._

@Singleton
class FlowWebWriterCode @Inject() (cc: ControllerComponents) extends FlowWebWriterTrait (cc)
