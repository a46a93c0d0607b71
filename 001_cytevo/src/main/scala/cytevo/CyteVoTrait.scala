/*
 * Defines the CyteVo module's name, its configuration and its lifecycle, whose start runs onStart
 * before onServerStart and whose stop runs the server hook first.
 */
package cytevo

import com.iteration3.Smile
import com.iteration3.smile._

trait CyteVoTrait extends SmileModuleObject {

  val moduleName: String = "CyteVo"

  lazy val conf: Conf = Conf(moduleName)

  /**
   * Lazy, so Smile.grab runs only on first access.
   */
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[CyteVoLifeCycle]
}

class CyteVoLifeCycleTrait extends SmileModuleLifeCycle {

  def start(): Unit = {
    onStart()
    if (Smile.isServerMode) {
      onServerStart()
    }
  }

  def stop(): Unit = {
    if (Smile.isServerMode) {
      onServerStop()
    }
    onStop()
  }

  // Hooks for subclasses; no-ops by default
  protected def onStart(): Unit = {}

  protected def onServerStart(): Unit = {}

  protected def onStop(): Unit = {}

  protected def onServerStop(): Unit = {}
}
