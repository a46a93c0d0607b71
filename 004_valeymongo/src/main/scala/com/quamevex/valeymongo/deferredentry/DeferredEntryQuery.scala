/*
 * Builds filter criteria for the "deferred-entry" collection and runs them through
 * DeferredEntryReader. Field accessors come from the base Query helpers, and chaining a condition
 * such as _id.is(id) yields a DeferredEntryQuery, as withId's return type shows. The finished
 * query is then passed to findOne, find, lazyFind or count. Each of these has a form that takes a
 * MongoDatabase and a form that fetches one from ValeyMongoGateway.getDb. The companion object
 * wraps the common lookups by id.
 */
package com.quamevex.valeymongo.deferredentry

import com.iteration3.smile.mongo.query._
import com.iteration3.smile._

import org.bson.types.ObjectId

class DeferredEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
	ps: String = "")
extends Query[DeferredEntryCollectionTypes](query, ps) {
	val collectionName = "deferred-entry"

	/**
	 * Being lazy, each field helper is created on first access, so building a filter only makes
	 * the fields it uses.
	 */
	lazy val _id = { super.fieldId("_id", false) }
	lazy val flowId = { super.fieldId("flowId", false) }
	lazy val taskId = { super.fieldId("taskId", false) }
	lazy val fqTaskName = { super.fieldString("fqTaskName", false) }
	lazy val counter = { super.fieldInt("counter", false) }
	lazy val checkAgain = { super.fieldJBoolean("checkAgain", false) }
	lazy val timestamp = { super.fieldDateTime("timestamp", false) }

	import com.mongodb.client.MongoDatabase
	import com.quamevex.valeymongo.ValeyMongoGateway
	
	def findOne(db: MongoDatabase): Option[DeferredEntryRow] = DeferredEntryReader(db).findOne(this)

	/**
	 * The database is resolved through ValeyMongoGateway.getDb on every call, and each call
	 * creates a new reader.
	 */
	def findOne: Option[DeferredEntryRow] = DeferredEntryReader(ValeyMongoGateway.getDb).findOne(this)

	def find(db: MongoDatabase): List[DeferredEntryRow] = DeferredEntryReader(db).find(this)

	def find: List[DeferredEntryRow] = DeferredEntryReader(ValeyMongoGateway.getDb).find(this)

	/**
	 * The result is a Scala Iterator, so it can be traversed only once; call lazyFind again to
	 * read the rows a second time.
	 */
	def lazyFind(db: MongoDatabase): Iterator[DeferredEntryRow] = DeferredEntryReader(db).lazyFind(this)

	def lazyFind: Iterator[DeferredEntryRow] = DeferredEntryReader(ValeyMongoGateway.getDb).lazyFind(this)

	def count(db: MongoDatabase): Long = DeferredEntryReader(db).count(this)

	def count: Long = DeferredEntryReader(ValeyMongoGateway.getDb).count(this)

	/**
	 * This counts every matching document rather than stopping at the first: a count of 3 gives
	 * true and 0 gives false.
	 */
	def exists(db: MongoDatabase): Boolean = count(db) > 0L

	def exists: Boolean = count > 0L

	def notExists(db: MongoDatabase): Boolean = !exists(db)

	def notExists: Boolean = !exists

}

object DeferredEntryQuery {
	import com.mongodb.client.MongoDatabase

	def apply() = new DeferredEntryQuery()

	/**
	 * Starting from a new query means no criteria from another query instance are mixed into the
	 * id lookup.
	 */
	def findById(id: Id): Option[DeferredEntryRow] = new DeferredEntryQuery()._id.is(id).findOne

	def findById(id: Id, db: MongoDatabase): Option[DeferredEntryRow] = new DeferredEntryQuery()._id.is(id).findOne(db)

	def idExists(id: Id): Boolean = new DeferredEntryQuery()._id.is(id).exists

	def idExists(id: Id, db: MongoDatabase): Boolean = new DeferredEntryQuery()._id.is(id).exists(db)

	def withId(id: Id): DeferredEntryQuery = new DeferredEntryQuery()._id.is(id)

	/**
	 * new ObjectId throws IllegalArgumentException for a string that is not a valid hex id, before
	 * the database is touched.
	 */
	def findById(id: String): Option[DeferredEntryRow] = findById(new ObjectId(id))

	def findById(id: String, db: MongoDatabase): Option[DeferredEntryRow] = findById(new ObjectId(id), db)

	def idExists(id: String): Boolean = idExists(new ObjectId(id))

	def idExists(id: String, db: MongoDatabase): Boolean = idExists(new ObjectId(id), db)

	def withId(id: String): DeferredEntryQuery = new DeferredEntryQuery()._id.is(new ObjectId(id))

}
