// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

/** A module of the application: its name and its lifecycle. */
trait SmileModuleObject {
  def moduleName: String
  def lifecycle: SmileModuleLifeCycle
}

trait SmileModuleLifeCycle {
  def start(): Unit
  def stop(): Unit
}
