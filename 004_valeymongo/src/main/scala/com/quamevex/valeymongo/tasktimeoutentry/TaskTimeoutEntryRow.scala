package com.quamevex.valeymongo.tasktimeoutentry

import com.mongodb.client.MongoDatabase
import org.bson.Document
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.RowObject
import org.bson.types.ObjectId
import com.iteration3.smile.Id
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valey.enums.TaskState
import com.iteration3.smile.primitive.DateTime
import com.iteration3.smile.mongo.DocumentWrapper
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * Every field defaults to null, so TaskTimeoutEntryRow() is an empty row; toString and the
 * relations below check each field for null.
 */
case class TaskTimeoutEntryRow(
  val _id:Id = null,
  val flowEntry_oid:Id = null,
  val taskEntry_oid:Id = null,
  val fqTaskName:String = null,
  val taskState:TaskState = null,
  val timeout:DateTime = null) extends RowObject {

  // construct from document wrapper
  def this(wrapper:DocumentWrapper) {
    this(
      _id = wrapper.getId("_id"),
      flowEntry_oid = wrapper.getId("flowEntry_oid"),
      taskEntry_oid = wrapper.getId("taskEntry_oid"),
      fqTaskName = wrapper.getString("fqTaskName"),
      taskState = wrapper.getEnum("taskState", TaskState),
      timeout = wrapper.getDateTime("timeout"))
  }
  // construct from mongo document
  def this(document:Document) {
    this(new DocumentWrapper(document))
  }
  // convert into mongo document
  def toDocument:Document = {
    // The wrapper writes into ret, so returning ret returns every value put through the wrapper.
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("_id", this._id)
    wrapper.putId("flowEntry_oid", this.flowEntry_oid)
    wrapper.putId("taskEntry_oid", this.taskEntry_oid)
    wrapper.putString("fqTaskName", this.fqTaskName)
    wrapper.putEnum("taskState", this.taskState)
    wrapper.putDateTime("timeout", this.timeout)
    ret
  }

  // relations
  lazy val flowEntry = if (flowEntry_oid == null) null else (new FlowEntryQuery()._id is (flowEntry_oid)).findOne orNull
  lazy val taskEntry = if (taskEntry_oid == null) null else (new TaskEntryQuery()._id is (taskEntry_oid)).findOne orNull

  /**
   * Null fields print as name=null instead of calling toString on them, e.g. a row with only
   * fqTaskName "a" prints
   * TaskTimeoutEntryRow(_id=null,flowEntry_oid=null,taskEntry_oid=null,fqTaskName=a,taskState=null,timeout=null).
   */
  override def toString() = { "TaskTimeoutEntryRow(" + (if (_id == null) "_id=null" else ("_id=" + _id.toString)) + "," + (if (flowEntry_oid == null) "flowEntry_oid=null" else ("flowEntry_oid=" + flowEntry_oid.toString)) + "," + (if (taskEntry_oid == null) "taskEntry_oid=null" else ("taskEntry_oid=" + taskEntry_oid.toString)) + "," + (if (fqTaskName == null) "fqTaskName=null" else ("fqTaskName=" + fqTaskName.toString)) + "," + (if (taskState == null) "taskState=null" else ("taskState=" + taskState.toString)) + "," + (if (timeout == null) "timeout=null" else ("timeout=" + timeout.toString)) + ")" }
}

// reader class
class TaskTimeoutEntryReader(db:MongoDatabase) 
    extends MongoReader[TaskTimeoutEntryCollectionTypes](db, "task-timeout-entry")
object TaskTimeoutEntryReader {
  def apply(db:MongoDatabase = ValeyMongoGateway.getDb):TaskTimeoutEntryReader = 
    new TaskTimeoutEntryReader(db)
}

// writer class
class TaskTimeoutEntryWriter(db:MongoDatabase) 
    extends MongoWriter[TaskTimeoutEntryCollectionTypes](db, "task-timeout-entry") {

  /**
   * Passes a query with no conditions to the inherited remove.
   */
  def remove(): Unit = this.remove(TaskTimeoutEntryQuery())
  /**
   * The string is parsed as an ObjectId first, which throws IllegalArgumentException if it is not
   * a valid id string.
   */
  def removeById(id:String): Unit = this.remove(TaskTimeoutEntryQuery()._id is (new ObjectId(id)))
  def removeById(id:Id): Unit = this.remove(TaskTimeoutEntryQuery()._id is (id))
}
object TaskTimeoutEntryWriter {
  def apply(db:MongoDatabase = ValeyMongoGateway.getDb):TaskTimeoutEntryWriter = 
    new TaskTimeoutEntryWriter(db)
}

// collection type
trait TaskTimeoutEntryCollectionTypes extends CollectionTypes {
  /**
   * These members fix the row, query and update types for the generic reader and writer of this
   * collection.
   */
  override type Row = TaskTimeoutEntryRow
  override type Query = TaskTimeoutEntryQuery
  override type Update = TaskTimeoutEntryUpdate
}
