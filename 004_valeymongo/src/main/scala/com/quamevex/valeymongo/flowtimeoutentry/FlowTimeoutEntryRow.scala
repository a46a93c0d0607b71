/*
 * Maps one flow timeout record between a typed case class and a BSON Document, and binds a reader
 * and a writer to the "flow-timeout-entry" collection. A row is built from a document through
 * DocumentWrapper getters and turned back into one with matching putters under the same five keys,
 * so both sides must change together. FlowTimeoutEntryCollectionTypes ties the row, query and
 * update types together for the generic reader and writer.
 */
package com.quamevex.valeymongo.flowtimeoutentry;

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.RowObject
import com.quamevex.valey.enums._
import com.quamevex.valeymongo._
import org.bson.Document
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.mongo.reader.MongoWriter
import org.bson.types.ObjectId
import com.quamevex.valeymongo.flowentry._

case class FlowTimeoutEntryRow(
  val _id: Id                       = null,
  val flowEntry_oid: Id             = null,
  val fqFlowName: String            = null,
  val flowState: FlowState          = null,
  val timeout: com.iteration3.smile.DateTime = null)
  extends RowObject {

  /**
   * Every field is read through the wrapper, and flowState is decoded with the FlowState
   * enumeration object as its lookup.
   */
  def this(wrapper: DocumentWrapper) {
    this(
      _id           = wrapper.getId("_id"),
      flowEntry_oid = wrapper.getId("flowEntry_oid"),
      fqFlowName    = wrapper.getString("fqFlowName"),
      flowState     = wrapper.getEnum[FlowState]("flowState", FlowState),
      timeout       = wrapper.getDateTime("timeout"))
  }

  def this(document: Document) {
    this(new DocumentWrapper(document));
  }

  def toDocument: Document = {

    val ret = new Document()
    val wrapper = new DocumentWrapper(ret)

    wrapper.putId("_id", this._id)
    wrapper.putId("flowEntry_oid", this.flowEntry_oid)
    wrapper.putString("fqFlowName", this.fqFlowName)
    wrapper.putEnum[FlowState]("flowState", this.flowState)
    wrapper.putDateTime("timeout", this.timeout)

    ret
  }

  /**
   * Resolved by a query on first access and then cached; it is null when flowEntry_oid is null or
   * when no matching flow entry is found.
   */
  lazy val flowEntry = if (flowEntry_oid == null) null else new FlowEntryQuery()._id.is(flowEntry_oid).findOne.orNull

  override def toString() =
    "FlowTimeoutEntryRow(" +
      (if (_id == null) "_id=null" else ("_id=" + _id.toString)) + "," +
      (if (flowEntry_oid == null) "flowEntry_oid=null" else ("flowEntry_oid=" + flowEntry_oid.toString)) + "," +
      (if (fqFlowName == null) "fqFlowName=null" else ("fqFlowName=" + fqFlowName.toString)) + "," +
      (if (flowState == null) "flowState=null" else ("flowState=" + flowState.toString)) + "," +
      (if (timeout == null) "timeout=null" else ("timeout=" + timeout.toString)) +
      ")"
}

object FlowTimeoutEntryRow {
}

class FlowTimeoutEntryReader(db: com.mongodb.client.MongoDatabase) extends MongoReader[FlowTimeoutEntryCollectionTypes](
  db,
  "flow-timeout-entry") {
}

object FlowTimeoutEntryReader {
  /**
   * Falls back to the shared database from ValeyMongoGateway when none is given.
   */
  def apply(db: com.mongodb.client.MongoDatabase = ValeyMongoGateway.getDb) = new FlowTimeoutEntryReader(db)
}

class FlowTimeoutEntryWriter(db: com.mongodb.client.MongoDatabase) extends MongoWriter[FlowTimeoutEntryCollectionTypes](db, "flow-timeout-entry") {
  /**
   * Passes a query with no conditions added, so the filter is whatever FlowTimeoutEntryQuery()
   * builds by default.
   */
  def remove(): Unit = super.remove(FlowTimeoutEntryQuery())
  /**
   * new ObjectId throws IllegalArgumentException when the string is not a valid 24-character hex
   * id.
   */
  def removeById(id: String): Unit = super.remove(FlowTimeoutEntryQuery()._id.is(new ObjectId(id)))
  def removeById(id: Id): Unit = super.remove(FlowTimeoutEntryQuery()._id.is(id))
}

object FlowTimeoutEntryWriter {
  def apply(db: com.mongodb.client.MongoDatabase = ValeyMongoGateway.getDb) = new FlowTimeoutEntryWriter(db)
}

trait FlowTimeoutEntryCollectionTypes extends CollectionTypes {
  type Row = FlowTimeoutEntryRow
  type Query = FlowTimeoutEntryQuery
  type Update = FlowTimeoutEntryUpdate
}
