package com.quamevex.valeymongo

import com.iteration3.Smile
import com.iteration3.smile.SmileModuleLifeCycle

/**
 * Resolved via Smile.grab in ValeyMongoTrait.lifecycle. The database opens before the hooks run and
 * closes after them, so hooks can still use it.
 */
class ValeyMongoLifeCycle extends SmileModuleLifeCycle {
  def start(): Unit = {
    ValeyMongoGateway.getDb()

    onStart()
    if (Smile.isServerMode) onServerStart()
  }

  def stop(): Unit = {
    if (Smile.isServerMode) onServerStop()
    onStop()

    ValeyMongoGateway.close()
  }

  protected def onStart(): Unit = {
  }

  protected def onServerStart(): Unit = {
  }

  protected def onStop(): Unit = {
  }

  protected def onServerStop(): Unit = {
  }
}
