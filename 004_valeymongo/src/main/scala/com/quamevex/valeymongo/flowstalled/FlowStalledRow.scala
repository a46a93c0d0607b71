/*
 * Maps documents of the flow-stalled collection to and from an immutable row. It also binds that
 * row, with its query and update types, into a reader and a writer. A row is read from a Document
 * through DocumentWrapper getters and written back through matching putters under the same four
 * keys. The reader and writer factories fall back to the gateway database.
 */
package com.quamevex.valeymongo.flowstalled

import com.iteration3.smile._
import com.iteration3.smile.mongo._

import com.quamevex.valeymongo.ValeyMongoGateway

import com.mongodb.client.MongoDatabase

import org.bson.Document
import org.bson.types.ObjectId

import com.iteration3.smile.mongo.reader._

/**
 * Fields default to null, None or Nil, so FlowStalledRow() yields an empty row.
 */
case class FlowStalledRow (_id: Id = null, fqFlowName: String = null, stallAll: Option[Boolean] = None, netNameList: List[String] = Nil) extends com.iteration3.smile.mongo.reader.RowObject {
	/**
	 * Create instance of <code>FlowStalledRow</code> from a <code>DocumentWrapper</code>
	 */
	def this(wrapper: DocumentWrapper) {
		// Arguments go in primary-constructor order: _id, fqFlowName, stallAll, netNameList.
		this (
			(wrapper.getId("_id")),
			(wrapper.getString("fqFlowName")),
			(wrapper.getBooleanOption("stallAll")),
			(wrapper.getStringList("netNameList"))
		);
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	/**
	 * Create a new document from the data values in this class
	 */
	def toDocument: Document = {
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)
		
		// These keys match the ones the wrapper constructor reads, so a row written here can be
		// read back by that constructor.
		wrapper.putId("_id", _id)
		wrapper.putString("fqFlowName", fqFlowName)
		wrapper.putBooleanOption("stallAll", stallAll)
		wrapper.putStringList("netNameList", netNameList)
		
		return ret
	}
	
	/**
	 * Produce a readable representation of the fields of this class
	 */
	override def toString():String = {
		"FlowStalledRow(" +
			(if (_id == null) {"_id=null"} else {"_id=" + _id.toString}) + "," + 
			(if (fqFlowName == null) {"fqFlowName=null"} else {"fqFlowName=" + fqFlowName.toString}) + "," + 
			("stallAll=" + stallAll.toString) + "," + 
			(if (netNameList == null) {"netNameList=null"} else {"netNameList=" + netNameList.toString}) +
		")"
	}
	
}	
object FlowStalledRow {
}

/**
 * Gives this collection's row, query and update types as one parameter for MongoReader and
 * MongoWriter.
 */
trait FlowStalledCollectionTypes extends CollectionTypes {
	type Row = FlowStalledRow
	type Query = FlowStalledQuery
	type Update = FlowStalledUpdate
}

class FlowStalledReader (db: MongoDatabase)
	extends com.iteration3.smile.mongo.reader.MongoReader[FlowStalledCollectionTypes](db, "flow-stalled") {
}

object FlowStalledReader {
	/**
	 * Without an argument, ValeyMongoGateway.getDb() is called anew each time.
	 */
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb()) = {
		new FlowStalledReader(db)
	}
}

class FlowStalledWriter (db: MongoDatabase) extends com.iteration3.smile.mongo.reader.MongoWriter[FlowStalledCollectionTypes](db, "flow-stalled") {

	def remove(): Unit = {
		// Passes a query with no conditions set.
		remove(FlowStalledQuery())
	}

	def removeById(id: String): Unit = {
		// The string must be valid ObjectId hex. Otherwise the ObjectId constructor throws before
		// anything is removed.
		remove(FlowStalledQuery()._id.is(new ObjectId(id)))
	}

	def removeById(id: Id): Unit = {
		remove(FlowStalledQuery()._id.is(id))
	}
}

object FlowStalledWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb()) = {
		new FlowStalledWriter(db)
	}
}
