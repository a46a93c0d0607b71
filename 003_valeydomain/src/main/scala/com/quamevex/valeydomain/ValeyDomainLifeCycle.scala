/*
 * Server-mode hooks that start all command queues when the server starts and stop them when it
 * stops.
 */
package com.quamevex.valeydomain

class ValeyDomainLifeCycle extends ValeyDomainLifeCycleTrait {
  override def onServerStart(): Unit = {
    startAllCommandQueues()
  }

  override def onServerStop(): Unit = {
    stopAllCommandQueues()
  }

}
