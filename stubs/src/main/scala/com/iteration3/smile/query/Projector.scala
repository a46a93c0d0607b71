// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.query

import akka.actor.ActorRef
import com.iteration3.smile.stream.{StreamHandler, StreamWriter}

trait StateReader[S] {
  def state: S
}

/** Holds a state shared between a controller and its actor, starting from initState. */
trait StateHolder[S] extends StateReader[S] {
  def initState: S

  private var current: Option[S] = None

  def state: S = synchronized {
    if (current.isEmpty) current = Some(initState)
    current.get
  }

  def updateState(f: S => S): S = synchronized {
    current = Some(f(state))
    current.get
  }
}

/**
 * The auto-update steps of a projection (intervals in milliseconds, replay in events) and the last
 * sequence number it applied.
 */
case class ProjectorState(autoUpdateMinInterval: Long = 5000L, autoUpdateMaxInterval: Long = 60000L,
                          autoUpdateStepInterval: Long = 5000L, autoUpdateReplayMax: Int = 1000, lastSeqNo: Long = 0L)

/** Tells a projection actor to update now. */
case object Repeat

trait ProjectorInvariant

/** A view built from the events of a stream. */
trait Projector {
  def handler: StreamHandler
  def streamModuleName: String
  def view: String
  def shouldRun: Boolean
  def dependentEventNames: List[String]
  def moduleName: String
  def streamWriter: StreamWriter
  def stateReader: StateReader[ProjectorState]
  def updateNow(): Unit
  def isStarted(): Boolean
  def start(): ActorRef
  def stop(): Unit
  protected def invariantMap: Map[String, ProjectorInvariant]
}
