/*
 * Maps flow-entry records between MongoDB documents and a typed Scala row, and binds reader and
 * writer objects to the "flow-entry" collection. FlowEntryRow is built from a Document through
 * DocumentWrapper getters and turned back into one with matching put calls under the same keys.
 * FlowEntryCollectionTypes gives the generic MongoReader and MongoWriter their row, query and
 * update types. A row can lazily load its parent task entry, which queries the database on first
 * access.
 */
package com.quamevex.valeymongo.flowentry

import com.quamevex.valeymongo._
import com.quamevex.valeymongo.taskentry._
import com.quamevex.valey.enums._

import org.bson.Document

import com.mongodb.client.MongoDatabase
import com.iteration3.smile._
import com.iteration3.smile.mongo._
import com.iteration3.smile.mongo.reader._
/**
 * Every field has a default (null, None or IntAbsentValue), so a row can be built with only some
 * fields named, for example just fqFlowName; the rest stay unset.
 */
case class FlowEntryRow (
	val _id : Id  = null,
	val fqFlowName : String  = null,
	val rootFlowId : Id  = null,
	val teamCode : Option[String]  = None,
	val netName : String  = null,
	val priority : Int  = AbsentValue.IntAbsentValue,
	val state : FlowState  = null,
	val initData : Document  = null,
	val data : Document  = null,
	val cid : String  = null,
	val parentTaskEntry_oid : Option[Id]  = None,
	val source : Option[String]  = None,
	val createdBy : Option[String]  = None
) extends RowObject {

	def this(wrapper : DocumentWrapper) = this (
		wrapper.getId("_id"),
		wrapper.getString("fqFlowName"),
		wrapper.getId("rootFlowId"),
		wrapper.getStringOption("teamCode"),
		wrapper.getString("netName"),
		wrapper.getInt("priority"),
		wrapper.getEnum("state", FlowState),
		wrapper.getDocument("initData"),
		wrapper.getDocument("data"),
		wrapper.getString("cid"),
		wrapper.getIdOption("parentTaskEntry_oid"),
		wrapper.getStringOption("source"),
		wrapper.getStringOption("createdBy")
	)

	def this(document: Document) = this(new DocumentWrapper(document))

	/**
	 * The wrapper writes into ret, so returning ret gives the filled document; each key here must
	 * match the getter key in the wrapper constructor.
	 */
	def toDocument: Document = {
		val ret : Document = new Document
		val wrapper : DocumentWrapper = new DocumentWrapper(ret)

		wrapper.putId("_id", _id)

		wrapper.putString("fqFlowName", fqFlowName)

		wrapper.putId("rootFlowId", rootFlowId)

		wrapper.putStringOption("teamCode", teamCode)

		wrapper.putString("netName", netName)

		wrapper.putInt("priority", priority)

		wrapper.putEnum("state", state)

		wrapper.putDocument("initData", initData)

		wrapper.putDocument("data", data)

		wrapper.putString("cid", cid)

		wrapper.putIdOption("parentTaskEntry_oid", parentTaskEntry_oid)

		wrapper.putStringOption("source", source)

		wrapper.putStringOption("createdBy", createdBy)

		return ret
	}
	/**
	 * Lazy, so the TaskEntryQuery runs at most once per row, on first access, and its result is
	 * kept; an empty oid gives None without touching the database.
	 */
	lazy val parentTaskEntry : Option[TaskEntryRow] = {
		if (parentTaskEntry_oid.isEmpty) {
			None
		} else {
			new TaskEntryQuery()._id.is(parentTaskEntry_oid.get).findOne
		}
	}
	/**
	 * Checks each reference field for null so unset fields print as "name=null" instead of
	 * throwing; priority is an Int and needs no check.
	 */
	override def toString = "FlowEntryRow(" + 
		 (if(_id == null) "_id=null"
		  else "_id=" + _id.toString) + "," +
		 (if(fqFlowName == null) "fqFlowName=null"
		  else "fqFlowName=" + fqFlowName.toString) + "," +
		 (if(rootFlowId == null) "rootFlowId=null"
		  else "rootFlowId=" + rootFlowId.toString) + "," +
		 (if(teamCode == null) "teamCode=null"
		  else "teamCode=" + teamCode.toString) + "," +
		 (if(netName == null) "netName=null"
		  else "netName=" + netName.toString) + "," +
		 "priority=" + priority.toString + "," + 
		 (if(state == null) "state=null"
		  else "state=" + state.toString) + "," +
		 (if(initData == null) "initData=null"
		  else "initData=" + initData.toString) + "," +
		 (if(data == null) "data=null"
		  else "data=" + data.toString) + "," +
		 (if(cid == null) "cid=null"
		  else "cid=" + cid.toString) + "," +
		 (if(parentTaskEntry_oid == null) "parentTaskEntry_oid=null"
		  else "parentTaskEntry_oid=" + parentTaskEntry_oid.toString) + "," +
		 (if(source == null) "source=null"
		  else "source=" + source.toString) + "," +
		 (if(createdBy == null) "createdBy=null"
		  else "createdBy=" + createdBy.toString) + ")"

}
object FlowEntryRow {
}
/**
 * Carries only _id, for callers that need just the identifier.
 */
case class FlowEntryRowIdOnly (
	val _id : Id  = null
) {

	def this(wrapper : DocumentWrapper) = this (
		wrapper.getId("_id")
	)

	def this(document: Document) = this(new DocumentWrapper(document))

	def toDocument: Document = {
		val ret : Document = new Document
		val wrapper : DocumentWrapper = new DocumentWrapper(ret)

		wrapper.putId("_id", _id)

		return ret
	}

}
class FlowEntryReader(db: MongoDatabase) extends MongoReader[FlowEntryCollectionTypes](db, "flow-entry") {
}
object FlowEntryReader {
	/**
	 * The default calls ValeyMongoGateway.getDb() on each call that omits db.
	 */
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb()) = {
		new FlowEntryReader(db)
	}
}
class FlowEntryWriter(db: MongoDatabase) extends MongoWriter[FlowEntryCollectionTypes](db, "flow-entry") {

	/**
	 * Passes a FlowEntryQuery with no conditions added.
	 */
	def remove(): Unit = remove(FlowEntryQuery())

	/**
	 * new ObjectId throws IllegalArgumentException on a string that is not a valid ObjectId,
	 * before anything is removed.
	 */
	def removeById(id: String): Unit = remove(FlowEntryQuery()._id.is(new org.bson.types.ObjectId(id)))

	def removeById(id: Id): Unit = remove(FlowEntryQuery()._id.is(id))
}
object FlowEntryWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb()) = {
		new FlowEntryWriter(db)
	}
}
/**
 * These type members tell MongoReader and MongoWriter which row, query and update classes to use
 * for this collection.
 */
trait FlowEntryCollectionTypes extends CollectionTypes {
	type Row = FlowEntryRow
	type Query = FlowEntryQuery
	type Update = FlowEntryUpdate
}
