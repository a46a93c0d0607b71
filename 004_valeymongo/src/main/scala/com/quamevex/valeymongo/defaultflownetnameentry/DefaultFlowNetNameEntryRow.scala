/*
 * Converts between a BSON Document and a row holding an id, a flow name and a net name.
 * CollectionTypes ties that row to the query and update types, and the reader and writer for the
 * collection are bound to those types. The reader and writer factories fall back to the database
 * from ValeyMongoGateway when none is given.
 */
package com.quamevex.valeymongo.defaultflownetnameentry

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.mongo.reader.{RowObject, CollectionTypes}
import com.iteration3.smile.mongo.Implicits._
import org.bson.Document
import org.bson.types.ObjectId

import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter

/**
 * Each field defaults to null, so a row built with no arguments has all three unset, and toString
 * prints them as null.
 */
case class DefaultFlowNetNameEntryRow (
	val _id:Id = null,
	val fqFlowName:String = null,
	val netName:String = null
	) extends RowObject {
	
	import com.iteration3.smile.mongo.Implicits._
	
	def this(wrapper:DocumentWrapper) = this (
		_id = wrapper.getId("_id"),
		fqFlowName = wrapper.getString("fqFlowName"),
		netName = wrapper.getString("netName")
		) 
	
	def this(document:Document) = this(new DocumentWrapper(document))
	
	/**
	 * Builds a new Document and fills it through a wrapper around it, then returns the Document
	 * itself, not the wrapper.
	 */
	def toDocument:Document = {
		var ret = new Document();
		val wrapper = new DocumentWrapper(ret)
	
		wrapper.putId("_id", this._id)
		wrapper.putString("fqFlowName", this.fqFlowName)
		wrapper.putString("netName", this.netName)
	
		return ret;
	}
	
	/**
	 * Tests each field for null before calling toString on it, so a row with unset fields prints
	 * instead of throwing.
	 */
	override def toString():String = "DefaultFlowNetNameEntryRow(" +
		(if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
		(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
		(if (netName == null) "netName=null" else "netName=" + netName.toString) + ")"
}

object DefaultFlowNetNameEntryRow {
}

trait DefaultFlowNetNameEntryCollectionTypes extends CollectionTypes {
	type Row = DefaultFlowNetNameEntryRow
	type Query = DefaultFlowNetNameEntryQuery
	type Update = DefaultFlowNetNameEntryUpdate
}

class DefaultFlowNetNameEntryReader(db:MongoDatabase) extends MongoReader[DefaultFlowNetNameEntryCollectionTypes](db, "default-flow-net-name-entry")

object DefaultFlowNetNameEntryReader {
	/**
	 * Scala evaluates the default argument on each call, so every apply() without a database asks
	 * ValeyMongoGateway.getDb again.
	 */
	def apply(db:MongoDatabase = ValeyMongoGateway.getDb) = new DefaultFlowNetNameEntryReader(db)
}

class DefaultFlowNetNameEntryWriter(db:MongoDatabase) extends MongoWriter[DefaultFlowNetNameEntryCollectionTypes](db, "default-flow-net-name-entry") {
	/**
	 * Hands remove a new query with no conditions added, so it is not limited to any id or field
	 * value.
	 */
	def remove():Unit = remove(DefaultFlowNetNameEntryQuery())
	def removeById(id:String):Unit = remove(DefaultFlowNetNameEntryQuery()._id.is(new ObjectId(id)))
	def removeById(id:Id):Unit = remove(DefaultFlowNetNameEntryQuery()._id.is(id))
}

object DefaultFlowNetNameEntryWriter {
	def apply(db:MongoDatabase = ValeyMongoGateway.getDb) = new DefaultFlowNetNameEntryWriter(db)
}
