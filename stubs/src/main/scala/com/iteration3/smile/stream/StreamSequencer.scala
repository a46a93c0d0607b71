// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.stream

import akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile.AsyncService
import com.iteration3.smile.query.StateHolder

case class SequencerState(lastSeqNo: Long = 0L)

class SequencerStateHolder extends StateHolder[SequencerState] {
  def initState: SequencerState = SequencerState()
}

/** Runs the sequencer actor of the writing node. */
trait StreamSequencer

/**
 * Keeps the last stored sequence number of the stream and, on each append indicator the writer sends,
 * refreshes it and publishes the indicator to the AsyncService subscribers.
 */
abstract class StreamSequencerActor extends Actor {
  protected def streamWriter: StreamWriter
  def stateHolder: StateHolder[SequencerState]

  override def preStart(): Unit = refresh()

  def receive: Receive = {
    case indicator if indicator == streamWriter.appendToStreamIndicator =>
      refresh()
      Smile.grab[AsyncService].publish(indicator)
  }

  private def refresh(): Unit = stateHolder.updateState(_ => SequencerState(streamWriter.streamReader.lastSeqNo))
}
