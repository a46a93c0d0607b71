package com.quamevex.valeymongo.flowtasktochildflownetentry

import org.bson.Document
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.iteration3.smile.mongo.reader.RowObject
import com.quamevex.valeymongo.ValeyMongoGateway
import com.iteration3.smile.Id
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import org.bson.types.ObjectId

  
/**
 * All three fields default to null, so FlowTaskToChildFlowNetEntryRow() has no id and no names
 * until they are set.
 */
case class FlowTaskToChildFlowNetEntryRow(
  _id: Id = null,
  fqTaskName: String = null,
  netName: String = null
) extends RowObject {
  
  def this(wrapper: DocumentWrapper) = {
    this(
      _id = wrapper.getId("_id"),
      fqTaskName = wrapper.getString("fqTaskName"),
      netName = wrapper.getString("netName")
    )
  }
  
  def this(document: Document) = {
    this(new DocumentWrapper(document))
  }
	
  /**
   * The wrapper writes into ret, so the filled Document returned is ret itself.
   */
  def toDocument: Document = {
    val ret = new Document    
    val wrapper = new DocumentWrapper(ret)
    wrapper.putId("_id", _id)
    wrapper.putString("fqTaskName", fqTaskName)
    wrapper.putString("netName", netName)
    ret
  }
  
  // Null fields are printed as "name=null"
  override def toString(): String = {
    "FlowTaskToChildFlowNetEntryRow(" +
      (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
      (if (fqTaskName == null) "fqTaskName=null" else "fqTaskName=" + fqTaskName.toString) + "," +
      (if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
  }

}

object FlowTaskToChildFlowNetEntryRow {
}

class FlowTaskToChildFlowNetEntryReader(db: MongoDatabase) extends MongoReader[FlowTaskToChildFlowNetEntryCollectionTypes](db, "flow-task-to-child-flow-net-entry")

object FlowTaskToChildFlowNetEntryReader {
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb): FlowTaskToChildFlowNetEntryReader = new FlowTaskToChildFlowNetEntryReader(db)
}

class FlowTaskToChildFlowNetEntryWriter(db: MongoDatabase) extends MongoWriter[FlowTaskToChildFlowNetEntryCollectionTypes](db, "flow-task-to-child-flow-net-entry") {
  /**
   * Passes a query with no conditions, so this remove is not narrowed to any id.
   */
  def remove(): Unit = remove(FlowTaskToChildFlowNetEntryQuery())
  /**
   * An invalid hex string makes new ObjectId throw before remove runs.
   */
  def removeById(id: String): Unit = remove(FlowTaskToChildFlowNetEntryQuery()._id.is(new ObjectId(id)))
  def removeById(id: Id): Unit = remove(FlowTaskToChildFlowNetEntryQuery()._id.is(id))
}

object FlowTaskToChildFlowNetEntryWriter {
  def apply(db: MongoDatabase = ValeyMongoGateway.getDb): FlowTaskToChildFlowNetEntryWriter = new FlowTaskToChildFlowNetEntryWriter(db)
}

// Binds the row, query and update types of this collection
trait FlowTaskToChildFlowNetEntryCollectionTypes extends CollectionTypes {
  type Row = FlowTaskToChildFlowNetEntryRow
  type Query = FlowTaskToChildFlowNetEntryQuery
  type Update = FlowTaskToChildFlowNetEntryUpdate
}
