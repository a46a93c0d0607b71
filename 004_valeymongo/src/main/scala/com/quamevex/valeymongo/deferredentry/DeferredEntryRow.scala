package com.quamevex.valeymongo.deferredentry

import com.iteration3.smile.AbsentValue._
import com.iteration3.smile._
import com.iteration3.smile.mongo.reader._
import org.bson.Document
import org.bson.types.ObjectId
import com.mongodb.client.MongoDatabase
import com.iteration3.smile.mongo.DocumentWrapper
import com.quamevex.valeymongo.ValeyMongoGateway

/**
  @param flowId 
        The saved continuation's flow id.
  @param taskId 
        The saved continuation's task id.
  @param fqTaskName 
        The saved continuation's task's FQN.
  @param counter 
        Counts the number of attempts to recover a continuation.
  @param checkAgain 
        True if another, new, Deferred exception was thrown, false otherwise.
*/
case class DeferredEntryRow(
     val _id: Id = null,
     val flowId: Id = null,
     val taskId: Id = null,
     val fqTaskName: String = null,
     val counter: Int = IntAbsentValue,
     val checkAgain: JBoolean = null,
     val timestamp: DateTime = null
) extends RowObject {

  def this(wrapper: DocumentWrapper) {
    this(
      wrapper.getId("_id"),
      wrapper.getId("flowId"),
      wrapper.getId("taskId"),
      wrapper.getString("fqTaskName"),
      wrapper.getInt("counter"),
      wrapper.getJBoolean("checkAgain"),
      wrapper.getDateTime("timestamp")
    )
  }

  def this(document: Document) {
    this(new DocumentWrapper(document))
  }

  /**
   * Puts all seven fields into a fresh Document through a wrapper, so the wrapper's put methods
   * decide how null or absent values are stored.
   */
  def toDocument: Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("_id", this._id)
    wrapper.putId("flowId", this.flowId)
    wrapper.putId("taskId", this.taskId)
    wrapper.putString("fqTaskName", this.fqTaskName)
    wrapper.putInt("counter", this.counter)
    wrapper.putJBoolean("checkAgain", this.checkAgain)
    wrapper.putDateTime("timestamp", this.timestamp)

    ret
  }

  /**
   * Reference fields are null-checked before toString, while counter is an Int and prints
   * directly, including IntAbsentValue when unset.
   */
  override def toString(): String = {
    "DeferredEntryRow(" +
    (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
    (if (fqTaskName == null) "fqTaskName=null" else "fqTaskName=" + fqTaskName.toString) + "," +
    "counter=" + counter.toString + "," +
    (if (checkAgain == null) "checkAgain=null" else "checkAgain=" + checkAgain.toString) + "," +
    (if (timestamp == null) "timestamp=null" else "timestamp=" + timestamp.toString) +
    ")"
  }
}
class DeferredEntryReader(db: MongoDatabase) extends com.iteration3.smile.mongo.reader.MongoReader[DeferredEntryCollectionTypes](db, "deferred-entry")

object DeferredEntryReader {
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb) = new DeferredEntryReader(db)
}
class DeferredEntryWriter(db: MongoDatabase) extends com.iteration3.smile.mongo.reader.MongoWriter[DeferredEntryCollectionTypes](db, "deferred-entry") {

  /**
   * Passes a query with no conditions added, removing whatever that query matches.
   */
  def remove() {
    remove(DeferredEntryQuery())
  }
  /**
   * new ObjectId throws IllegalArgumentException when id is not a valid hex ObjectId string.
   */
  def removeById(id: String) {
    remove(DeferredEntryQuery()._id.is(new ObjectId(id)))
  }
  def removeById(id: Id) {
    remove(DeferredEntryQuery()._id.is(id))
  }
}

object DeferredEntryWriter {
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb) = new DeferredEntryWriter(db)
}
trait DeferredEntryCollectionTypes extends CollectionTypes {
  type Row = DeferredEntryRow
  type Query = DeferredEntryQuery
  type Update = DeferredEntryUpdate
}
