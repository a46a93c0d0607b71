// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.query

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
case class ProjectorState(autoUpdateMinInterval: Long, autoUpdateMaxInterval: Long,
                          autoUpdateStepInterval: Long, autoUpdateReplayMax: Int, lastSeqNo: Long = 0L)

/** Tells a projection actor to update now. */
case object Repeat

trait ProjectorInvariant

/** A view built from the events of a stream. */
trait Projector {
  def stateReader: StateReader[ProjectorState]
}
