/*
 * Module identity and lifecycle for ValeyDomain: its config comes from the module name, and its
 * lifecycle is a ValeyDomainLifeCycle instance.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.iteration3.smile.{Conf, SmileModuleLifeCycle, SmileModuleObject}
import com.quamevex.valeydomain.queue.{BigBossCommandQueue, ValeyDomainCommandQueue}

trait ValeyDomainTrait extends SmileModuleObject {
  val moduleName: String = "ValeyDomain"

  lazy val conf: Conf = Conf(moduleName)
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyDomainLifeCycle]
}

/**
 * start() and stop() fix the order of the overridable hooks, and command queues only run in server
 * mode.
 */
class ValeyDomainLifeCycleTrait extends SmileModuleLifeCycle {
  def start(): Unit = {
    if (Smile.isServerMode) startAllCommandQueues()

    // The queues are already running when the hooks run.
    onStart()
    if (Smile.isServerMode) onServerStart()
  }

  def stop(): Unit = {
    // Stop runs in reverse: the hooks run first, and the queues stop last.
    if (Smile.isServerMode) onServerStop()
    onStop()

    if (Smile.isServerMode) stopAllCommandQueues()
  }

  protected def onStart(): Unit = {

  }

  protected def onServerStart(): Unit = {

  }

  protected def onStop(): Unit = {

  }

  protected def onServerStop(): Unit = {

  }

  def startAllCommandQueues(): Unit = {
    Smile.grab[ValeyDomainCommandQueue].start()
    Smile.grab[BigBossCommandQueue].start()
  }

  def stopAllCommandQueues(): Unit = {
    Smile.grab[ValeyDomainCommandQueue].stop()
    Smile.grab[BigBossCommandQueue].stop()
  }
}
