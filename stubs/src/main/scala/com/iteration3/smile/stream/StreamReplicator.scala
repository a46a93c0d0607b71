// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.stream

import akka.actor.{Actor, Cancellable}
import com.iteration3.smile.{appLogger, Message}
import com.iteration3.smile.eventdb.EventDb
import com.iteration3.smile.query.{ProjectorState, Repeat, StateHolder}
import com.mongodb.client.model.{Filters, ReplaceOptions}
import org.bson.Document
import scala.concurrent.duration._

/** Runs the replicator actor of a replica node. */
trait StreamReplicator {
  def appendToStreamIndicator: Message
  def moduleName: String
  def view: String
}

/**
 * Applies, through the stream's handler, the events the writing node appended after the last number
 * this node applied: up to autoUpdateReplayMax events a round. After a round that found nothing the
 * next one waits autoUpdateStepInterval longer, from autoUpdateMinInterval up to autoUpdateMaxInterval;
 * Repeat or the append indicator runs a round at once. The last applied number is kept in the
 * collection `projector-state` of the event database under the replicator's view.
 */
abstract class StreamReplicatorActor extends Actor {
  def stateHolder: StateHolder[ProjectorState]
  def replicator: StreamReplicator

  /** The stream's writer: the object `<moduleName>Writer` in the replicator's package. */
  protected def streamWriter: StreamWriter = {
    val writerClass = Class.forName(s"${replicator.getClass.getPackage.getName}.${replicator.moduleName}Writer$$")
    writerClass.getField("MODULE$").get(null).asInstanceOf[StreamWriter]
  }

  private def stateCollection = EventDb.database.getCollection("projector-state")
  private var waitInMs = 0L
  private var nextRound: Option[Cancellable] = None

  override def preStart(): Unit = {
    val stored = Option(stateCollection.find(Filters.eq("_id", replicator.view)).first()).map(_.getLong("lastSeqNo").longValue)
    stateHolder.updateState(_.copy(lastSeqNo = stored.getOrElse(0L)))
    self ! Repeat
  }

  override def postStop(): Unit = nextRound.foreach(_.cancel())

  def receive: Receive = {
    case Repeat => round()
    case indicator if indicator == replicator.appendToStreamIndicator => round()
  }

  private def round(): Unit = {
    nextRound.foreach(_.cancel())
    val state = stateHolder.state
    val writer = streamWriter
    val eventList = writer.readEventList(state.lastSeqNo, state.autoUpdateReplayMax)
    // Replayed events are applied without an actor controller: none runs for them on a replica.
    eventList.foreach { case (event, context) =>
      if (event != PastEvent && !writer.handler.handleGeneric(event, context, null)) {
        appLogger.warn(s"replicator ${replicator.view}: event ${context.seqNo} failed to apply")
      }
      stateHolder.updateState(_.copy(lastSeqNo = context.seqNo))
    }
    if (eventList.nonEmpty) {
      stateCollection.replaceOne(Filters.eq("_id", replicator.view), new Document("_id", replicator.view).append("lastSeqNo", stateHolder.state.lastSeqNo), new ReplaceOptions().upsert(true))
    }
    waitInMs = if (eventList.nonEmpty || waitInMs == 0) state.autoUpdateMinInterval else math.min(waitInMs + state.autoUpdateStepInterval, state.autoUpdateMaxInterval)
    nextRound = Some(context.system.scheduler.scheduleOnce(waitInMs.millis, self, Repeat)(context.dispatcher))
  }
}
