// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.domain.command

import com.mongodb.WriteConcern
import com.iteration3.Smile
import com.iteration3.smile.{AsyncService, TimeService}
import com.iteration3.smile.stream.{Event, EventContext, StreamHandler, StreamWriter, Tagging}

/** The handler that applies a domain's events to its read models, appending them to its stream first. */
trait DomainStreamHandler extends StreamHandler {
  def applyEvent(event: Event, tagging: Option[Tagging], writeConcern: WriteConcern): Unit =
    applyEventListSuper(List(event), tagging, writeConcern)

  def applyEventListSuper(eventList: List[Event], tagging: Option[Tagging], writeConcern: WriteConcern): Unit =
    appendApplyPublish(Some(streamWriter), eventList, tagging, writeConcern)

  /** Appends the events (when there is a writer), applies each through handleGeneric, then publishes them. */
  private[command] def appendApplyPublish(writer: Option[StreamWriter], eventList: List[Event], tagging: Option[Tagging], writeConcern: WriteConcern): Unit =
    if (eventList.nonEmpty) {
      val (seqNos, timestamp) = writer match {
        case Some(stream) => stream.persistEventList(eventList, tagging, writeConcern)
        case None => (eventList.map(_ => 0L), Smile.grab[TimeService]().now)
      }
      eventList.zip(seqNos).foreach { case (event, seqNo) => handleGeneric(event, EventContext(seqNo, timestamp, tagging), null) }
      val asyncService = Smile.grab[AsyncService]()
      eventList.foreach(asyncService.publish)
    }
}
