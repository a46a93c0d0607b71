// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.stream

import akka.actor.ActorRef
import com.iteration3.Smile
import com.iteration3.smile.{DateTime, Message, TimeService}
import com.iteration3.smile.eventdb.evententry.{EventEntryQuery, EventEntryReader, EventEntryRow}
import com.mongodb.WriteConcern
import scala.collection.JavaConverters._

/**
 * The event stream of a module. Each appended event is one entry of the event store (see EventEntryRow)
 * numbered by a gap-free increasing sequence number. A read-only node (replica) writes nothing.
 */
trait StreamWriter {
  def moduleName: String
  def sequencerActor: Option[ActorRef]
  def appendToStreamIndicator: Message
  def readOnly: Boolean
  def streamReader: StreamReader
  def handler: StreamHandler
  def eventResolver: EventResolver

  def persistEvent(event: Event, tagging: Option[Tagging] = None, writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED): (Long, DateTime) = {
    val (seqNoList, timestamp) = persistEventList(List(event), tagging, writeConcern)
    seqNoList.head -> timestamp
  }

  /** Stores the events in list order under consecutive numbers, all with one timestamp. */
  def persistEventList(eventList: List[Event], tagging: Option[Tagging] = None, writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED): (List[Long], DateTime) = {
    refuseIfReadOnly()
    val timestamp = Smile.grab[TimeService].now
    // One list at a time takes the numbers that follow the highest stored one.
    val seqNoList = synchronized {
      val first = streamReader.lastSeqNo + 1
      val entryList = eventList.zipWithIndex.map { case (event, index) =>
        EventEntryRow(first + index, event.etype, event.payloadData, timestamp, tagging.map(_.tags).getOrElse(Map.empty)).toDocument
      }
      if (entryList.nonEmpty) streamReader.entryReader.collection.withWriteConcern(writeConcern).insertMany(entryList.asJava)
      entryList.indices.map(first + _).toList
    }
    sequencerActor.foreach(_ ! appendToStreamIndicator)
    seqNoList -> timestamp
  }

  /** Tags the stored event seqNo with key -> value. */
  def addTag(seqNo: Long, tag: (String, Any)): Unit = {
    refuseIfReadOnly()
    streamReader.entryReader.collection.updateOne(new org.bson.Document("_id", seqNo), new org.bson.Document("$set", new org.bson.Document("tags." + tag._1, tag._2)))
  }

  /** The events stored after seqNo (at most max), resolved, each with its context. */
  def readEventList(afterSeqNo: Long, max: Int): List[(Event, EventContext)] = {
    streamReader.readEntryList(afterSeqNo, max).map { entry =>
      eventResolver.resolveEvent(entry.etype, entry.data) -> EventContext(entry._id, entry.timestamp, Some(Tagging(entry.tags)).filter(_.tags.nonEmpty))
    }
  }

  private def refuseIfReadOnly(): Unit = {
    if (readOnly) sys.error(s"stream ${moduleName} is read-only on this node: no event is written")
  }
}

/** Reads the stored entries of a module's stream. */
class StreamReader(moduleName: String) {
  def entryReader: EventEntryReader = EventEntryReader(moduleName)

  /** The highest stored sequence number, 0 for an empty stream. */
  def lastSeqNo: Long = entryReader.findOne(EventEntryQuery()._id.desc).map(_._id).getOrElse(0L)

  def readEntryList(afterSeqNo: Long, max: Int): List[EventEntryRow] = {
    entryReader.find(EventEntryQuery()._id.greaterOrEqual(afterSeqNo + 1)._id.asc.limit(max))
  }
}

/** The event names of a stream. */
trait StreamMetaData

object PlayJsonFormats
