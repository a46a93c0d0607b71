// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.eventdb.evententry

import com.iteration3.smile.DateTime
import com.iteration3.smile.eventdb.EventDb
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.mongo.query.{DocumentQueryField, LongQueryField, Query}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, RowObject}
import com.mongodb.client.MongoDatabase
import org.bson.Document
import scala.collection.JavaConverters._

/** One stored event: its sequence number, type name, data, the time it was stored and its tags. */
case class EventEntryRow(_id: Long, etype: String, data: Document, timestamp: DateTime, tags: Map[String, Any]) extends RowObject {
  def this(document: Document) = this(
    document.getLong("_id"),
    document.getString("etype"),
    document.get("data", classOf[Document]),
    new DocumentWrapper(document).getDateTime("timestamp"),
    Option(document.get("tags", classOf[Document])).map(_.asScala.toMap).getOrElse(Map.empty))

  def toDocument: Document = {
    val ret = new Document("_id", _id)
    val wrapper = new DocumentWrapper(ret)
    wrapper.putString("etype", etype)
    wrapper.putDocument("data", data)
    wrapper.putDateTime("timestamp", timestamp)
    if (tags.nonEmpty) wrapper.putDocument("tags", new Document(tags.mapValues(_.asInstanceOf[AnyRef]).asJava))
    ret
  }
}

trait EventEntryCollectionTypes extends CollectionTypes {
  type Row = EventEntryRow
  type Query = EventEntryQuery
}

class EventEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[EventEntryCollectionTypes](query, ps) {

  val collectionName = EventEntryReader.collectionName

  lazy val _id: LongQueryField[EventEntryCollectionTypes] = fieldLong("_id", false)
  lazy val data: DocumentQueryField[EventEntryCollectionTypes] = fieldDocument("data", false)
  lazy val tags: DocumentQueryField[EventEntryCollectionTypes] = fieldDocument("tags", false)

  def findOne: Option[EventEntryRow] = new EventEntryReader(EventDb.database).findOne(this)
  def find: List[EventEntryRow] = new EventEntryReader(EventDb.database).find(this)
  def lazyFind: Iterator[EventEntryRow] = new EventEntryReader(EventDb.database).lazyFind(this)
  def count: Long = new EventEntryReader(EventDb.database).count(this)
  def exists: Boolean = count > 0
  def notExists: Boolean = !exists
}

object EventEntryQuery {
  def apply(): EventEntryQuery = new EventEntryQuery
}

/** Reads the event store: collection `event-entry` of the event database (see EventDb). */
class EventEntryReader(db: MongoDatabase) extends MongoReader[EventEntryCollectionTypes](db, EventEntryReader.collectionName) {
  def collection = db.getCollection(collectionName)
}

object EventEntryReader {
  val collectionName = "event-entry"

  /** The reader of a stream module's events. */
  def apply(streamModuleName: String): EventEntryReader = new EventEntryReader(EventDb.database)
}
