/*
 * Play-injected singleton controller that passes its `ControllerComponents` to
 * `TaskWebWriterTrait`.
 */
package cytevo.writer.task

import javax.inject._
import play.api.mvc._

@Singleton
class TaskWebWriterCode @Inject() (cc: ControllerComponents) extends TaskWebWriterTrait(cc)
