package com.quamevex.valeymongo.taskentry

import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.{AbsentValue, DateTime, JBoolean}
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.Document
import com.mongodb.client.MongoDatabase
import org.bson.types.ObjectId
import com.iteration3.smile.mongo.reader.RowObject
import com.iteration3.smile.Id



/**
 * Every field defaults to an unset marker (null, None, or AbsentValue.IntAbsentValue for
 * priority), so a row can be built with only some fields filled.
 */
case class TaskEntryRow (
    val _id: Id = null,
    val fqFlowName: String = null, // FQN name of the flow
    val taskName: String = null,
    val fqTaskName: String = null,
    val taskType: String = null,
    val priority: Int = AbsentValue.IntAbsentValue,
    val state: TaskState = null,
    val inputData: Document = null, // The data captured at invocation time for the task.
    val outputData: Document = null, // The data captured at the end of the task.
    val suspended: JBoolean = null,
    val assignedUserName: Option[String] = None,
    val flowEntry_oid: Id = null,
    val rootFlowId: Id = null,
    val teamCode: Option[String] = None,
    val parentTaskEntry_oid: Option[Id] = None,
    val creationTime: DateTime = null,
    val source: Option[String] = None
) extends RowObject {
  /**
   * Arguments are passed by position, so their order must match the primary constructor's field
   * order; swapping two lines of the same type would compile but put values into the wrong fields.
   */
  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getId("_id"),
      wrapper.getString("fqFlowName"),
      wrapper.getString("taskName"),
      wrapper.getString("fqTaskName"),
      wrapper.getString("taskType"),
      wrapper.getInt("priority"),
      wrapper.getEnum[TaskState]("state", TaskState),
      wrapper.getDocument("inputData"),
      wrapper.getDocument("outputData"),
      wrapper.getJBoolean("suspended"),
      wrapper.getStringOption("assignedUserName"),
      wrapper.getId("flowEntry_oid"),
      wrapper.getId("rootFlowId"),
      wrapper.getStringOption("teamCode"),
      wrapper.getIdOption("parentTaskEntry_oid"),
      wrapper.getDateTime("creationTime"),
      wrapper.getStringOption("source")
    )
  }
  def this(document: Document) = this(new DocumentWrapper(document))
  /**
   * Writes each field under the same key the DocumentWrapper constructor reads, so a row converted
   * to a Document and read back keeps its values.
   */
  def toDocument : Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putString("taskName", taskName)
    wrapper.putString("fqTaskName", fqTaskName)
    wrapper.putString("taskType", taskType)
    wrapper.putInt("priority", priority)
    wrapper.putEnum[TaskState]("state", state)
    wrapper.putDocument("inputData", inputData)
    wrapper.putDocument("outputData", outputData)
    wrapper.putJBoolean("suspended", suspended)
    wrapper.putStringOption("assignedUserName", assignedUserName)
    wrapper.putId("flowEntry_oid", flowEntry_oid)
    wrapper.putId("rootFlowId", rootFlowId)
    wrapper.putStringOption("teamCode", teamCode)
    wrapper.putIdOption("parentTaskEntry_oid", parentTaskEntry_oid)
    wrapper.putDateTime("creationTime", creationTime)
    wrapper.putStringOption("source", source)

    ret
  }

  import com.quamevex.valeymongo.flowentry._
  /**
   * The query runs on first access only and its result is cached for the row's lifetime; this
   * gives null both when flowEntry_oid is null and when no matching flow entry exists.
   */
  lazy val flowEntry: FlowEntryRow =
    if (flowEntry_oid == null) null
    else new FlowEntryQuery()._id.is(flowEntry_oid).findOne.orNull

  /**
   * Gives None when there is no parent id or when the lookup finds no matching task entry; as a
   * lazy val the query runs at most once per row.
   */
  lazy val parentTaskEntry: Option[TaskEntryRow] =
    if (parentTaskEntry_oid.isEmpty) None
    else new TaskEntryQuery()._id.is(parentTaskEntry_oid.get).findOne

  /**
   * priority is printed without a null check because an Int cannot be null; the Option fields
   * print as Some(...) or None.
   */
  override def toString(): String = {
    "TaskEntryRow(" + (if (_id == null) "_id=null" else "_id="+_id.toString()) + "," + (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName="+fqFlowName.toString()) + "," + (if (taskName == null) "taskName=null" else "taskName="+taskName.toString()) + "," + (if (fqTaskName == null) "fqTaskName=null" else "fqTaskName="+fqTaskName.toString()) + "," + (if (taskType == null) "taskType=null" else "taskType="+taskType.toString()) + "," + "priority=" + priority.toString() + "," + (if (state == null) "state=null" else "state="+state.toString()) + "," + (if (inputData == null) "inputData=null" else "inputData="+inputData.toString()) + "," + (if (outputData == null) "outputData=null" else "outputData="+outputData.toString()) + "," + (if (suspended == null) "suspended=null" else "suspended="+suspended.toString()) + "," + (if (assignedUserName == null) "assignedUserName=null" else "assignedUserName="+assignedUserName.toString()) + "," + (if (flowEntry_oid == null) "flowEntry_oid=null" else "flowEntry_oid="+flowEntry_oid.toString()) + "," + (if (rootFlowId == null) "rootFlowId=null" else "rootFlowId="+rootFlowId.toString()) + "," + (if (teamCode == null) "teamCode=null" else "teamCode="+teamCode.toString()) + "," + (if (parentTaskEntry_oid == null) "parentTaskEntry_oid=null" else "parentTaskEntry_oid="+parentTaskEntry_oid.toString()) + "," + (if (creationTime == null) "creationTime=null" else "creationTime="+creationTime.toString()) + "," + (if (source == null) "source=null" else "source="+source.toString()) + ")"
  }
}
/**
 * Holds only the _id field and reads and writes just that key, for cases where the other fields
 * are not needed.
 */
case class TaskEntryRowIdOnly(
    val _id: Id = null
) {
  def this(wrapper: DocumentWrapper) = {
    this(
      wrapper.getId("_id")
    )
  }
  def this(document: Document) = this(new DocumentWrapper(document))
  def toDocument : Document = {
    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("_id", _id)

    ret
  }
}

/**
 * All reads go to the "task-entry" collection of the given database.
 */
class TaskEntryReader(db: MongoDatabase)
    extends MongoReader[TaskEntryCollectionTypes](db, "task-entry") {
}
object TaskEntryReader {
  /**
   * The default argument is evaluated on each call that omits db, so it uses whatever database
   * ValeyMongoGateway.getDb() returns at that moment.
   */
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb()) =
    new TaskEntryReader(db)
}

class TaskEntryWriter(db: MongoDatabase)
    extends MongoWriter[TaskEntryCollectionTypes](db, "task-entry") {
  /**
   * Passes a query with no conditions added to the inherited remove.
   */
  def remove(): Unit = remove(TaskEntryQuery())

  /**
   * The string must be a valid ObjectId hex string; otherwise the ObjectId constructor throws
   * before anything is removed.
   */
  def removeById(id: String): Unit = remove(TaskEntryQuery()._id.is(new ObjectId(id)))
  def removeById(id: Id): Unit = remove(TaskEntryQuery()._id.is(id))
}
object TaskEntryWriter {
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb()) =
    new TaskEntryWriter(db)
}

/**
 * These type members tell MongoReader and MongoWriter which row, query and update classes to use
 * for this collection.
 */
trait TaskEntryCollectionTypes extends CollectionTypes {
  type Row = TaskEntryRow
  type Query = TaskEntryQuery
  type Update = TaskEntryUpdate
}
