package com.quamevex.valeymongo.taskstalled

import com.iteration3.smile.Id
import com.iteration3.smile.DateTime
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.mongo.reader.{ MongoReader, MongoWriter, CollectionTypes, RowObject }
import com.quamevex.valeymongo.ValeyMongoGateway
import com.mongodb.client.MongoDatabase
import org.bson.types.ObjectId
import org.bson.Document

case class TaskStalledRow(

    // ID
    val _id: Id = null,

    // This is the task that has stalled
    val fqFlowName: String = null,
    val taskName: String = null,

    // Optional net name
    val netName: Option[String] = None,

    val stalledAt: DateTime = null

) extends RowObject {

  def this(wrapper: DocumentWrapper) =
    this(
      _id = wrapper.getId("_id"),
      fqFlowName = wrapper.getString("fqFlowName"),
      taskName = wrapper.getString("taskName"),
      netName = wrapper.getStringOption("netName"),
      stalledAt = wrapper.getDateTime("stalledAt"))

  /**
   * Wraps a raw driver Document and delegates to the wrapper constructor.
   */
  def this(document: Document) = this(new DocumentWrapper(document))

  def toDocument: Document = {
    val ret = new Document
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("_id", _id)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putString("taskName", taskName)
    // netName goes through the Option variant, while the other fields use plain puts.
    wrapper.putStringOption("netName", netName)
    wrapper.putDateTime("stalledAt", stalledAt)

    ret
  }

  override def toString(): String = {
    s"TaskStalledRow(_id=${_id},fqFlowName=${fqFlowName},taskName=${taskName},netName=${netName},stalledAt=${stalledAt})"
  }
}
object TaskStalledRow {}

/**
 * The collection name is repeated here, in the writer and in TaskStalledQuery.collectionName, and
 * all three must stay equal.
 */
class TaskStalledReader(db: MongoDatabase) extends MongoReader[TaskStalledCollectionTypes](db, "task-stalled")
object TaskStalledReader {
  /**
   * The default argument calls getDb again each time apply runs without a db.
   */
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb) = new TaskStalledReader(db)
}
class TaskStalledWriter(db: MongoDatabase) extends MongoWriter[TaskStalledCollectionTypes](db, "task-stalled") {
  /**
   * Passes a query with no conditions set, built over an empty LinkedHashMap.
   */
  def remove(): Unit = remove(TaskStalledQuery())
  def removeById(id: String): Unit = remove(TaskStalledQuery()._id.is(new ObjectId(id)))
  def removeById(id: Id): Unit = remove(TaskStalledQuery()._id.is(id))
}
object TaskStalledWriter {
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb) = new TaskStalledWriter(db)
}
trait TaskStalledCollectionTypes extends CollectionTypes {
  type Row = TaskStalledRow
  type Query = TaskStalledQuery
  type Update = TaskStalledUpdate
}
