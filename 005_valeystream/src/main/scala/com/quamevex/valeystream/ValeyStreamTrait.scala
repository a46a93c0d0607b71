package com.quamevex.valeystream

import com.iteration3._
import com.iteration3.smile._

trait ValeyStreamTrait extends SmileModuleObject {
  val moduleName : String = "ValeyStream"

  lazy val conf = Conf(moduleName)

  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyStreamLifeCycle]
}

class ValeyStreamLifeCycleTrait extends SmileModuleLifeCycle {
  def start(): Unit = {
    if(Smile.isServerMode) {
      val replication = ValeyStreamObject.conf.getBoolean("replication.run").getOrElse(false)
      if(replication) {
        Smile.grab[ValeyStreamReplicator].start()
      }
      val readOnly = ValeyStreamObject.conf.getBoolean("readOnly").getOrElse(false)
      // Missing flags count as false. The sequencer runs only when the node neither replicates nor
      // is read-only, so a replica never sequences by itself.
      if(!(replication || readOnly)) {
        Smile.grab[ValeyStreamSequencer].start()
      }
    }

    onStart()

    if(Smile.isServerMode) {
      onServerStart()
    }
  }

  def stop(): Unit = {
    if(Smile.isServerMode) {
      onServerStop()
    }

    onStop()

    // Services stop in reverse of start order. Flags are reread rather than remembered, so they
    // must still match what start saw.
    if(Smile.isServerMode) {
      val replication = ValeyStreamObject.conf.getBoolean("replication.run").getOrElse(false)
      val readOnly = ValeyStreamObject.conf.getBoolean("readOnly").getOrElse(false)
      if(!(replication || readOnly)) {
        Smile.grab[ValeyStreamSequencer].stop()
      }

      if(replication) {
        Smile.grab[ValeyStreamReplicator].stop()
      }
    }
  }

  /**
    * called on start, after the stream services have been started
    */
  protected def onStart(): Unit = {
  }

  /**
    * called on start in server mode, after onStart
    */
  protected def onServerStart(): Unit = {
  }

  /**
    * called on stop, before the stream services are stopped
    */
  protected def onStop(): Unit = {
  }

  /**
    * called on stop in server mode, before onStop
    */
  protected def onServerStop(): Unit = {
  }
}
