/*
 * Builds filters on the "flow-entry" collection and runs them to get flow entry rows. A
 * FlowEntryQuery carries a java map of conditions, and its lazy field accessors add conditions to
 * it. Each run method hands the query to a fresh FlowEntryReader, using either a given database or
 * ValeyMongoGateway.getDb. The companion object offers shortcuts that filter on _id and take
 * either an Id or a hex string turned into an ObjectId.
 */
package com.quamevex.valeymongo.flowentry

import org.bson.types.ObjectId
import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeymongo.ValeyMongoGateway

import com.mongodb.client.MongoDatabase

/**
 * The query map defaults to a LinkedHashMap, which keeps conditions in the order they were added;
 * query and ps are passed straight to Query.
 */
class FlowEntryQuery(
	query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
	ps: String = ""
) extends Query[FlowEntryCollectionTypes](query, ps) {
	val collectionName = "flow-entry"
	
	/**
	 * Lazy, so each field handle is built only on first use from this query.
	 */
	lazy val _id = super.fieldId("_id", false)
	lazy val fqFlowName = super.fieldString("fqFlowName", false)
	lazy val rootFlowId = super.fieldId("rootFlowId", false)
	lazy val teamCode = super.fieldString("teamCode", false)
	lazy val netName = super.fieldString("netName", false)
	lazy val priority = super.fieldInt("priority", false)
	lazy val state = super.fieldEnum[FlowState]("state", false)
	lazy val initData = super.fieldDocument("initData", false)
	lazy val data = super.fieldDocument("data", false)
	lazy val cid = super.fieldString("cid", false)
	lazy val parentTaskEntry_oid = super.fieldId("parentTaskEntry_oid", false)
	lazy val source = super.fieldString("source", false)
	lazy val createdBy = super.fieldString("createdBy", false)
	
	// variants without a db use the gateway's default database
	def findOne(db: MongoDatabase): Option[FlowEntryRow] =
		FlowEntryReader(db).findOne(this)
	
	/**
	 * The no-argument form looks the database up through ValeyMongoGateway.getDb each time it
	 * runs, not once at construction.
	 */
	def findOne: Option[FlowEntryRow] =
		FlowEntryReader(ValeyMongoGateway.getDb).findOne(this)
	
	def find(db: MongoDatabase): List[FlowEntryRow] =
		FlowEntryReader(db).find(this)
	
	def find: List[FlowEntryRow] =
		FlowEntryReader(ValeyMongoGateway.getDb).find(this)
	
	def lazyFind(db: MongoDatabase): Iterator[FlowEntryRow] =
		FlowEntryReader(db).lazyFind(this)
	
	def lazyFind: Iterator[FlowEntryRow] =
		FlowEntryReader(ValeyMongoGateway.getDb).lazyFind(this)
	
	def count(db: MongoDatabase): Long =
		FlowEntryReader(db).count(this)
	
	def count: Long =
		FlowEntryReader(ValeyMongoGateway.getDb).count(this)
	
	/**
	 * Counts every matching document rather than stopping at the first; a count of 0 gives false
	 * and 3 gives true.
	 */
	def exists(db: MongoDatabase): Boolean = count(db) > 0L
	def exists: Boolean = count > 0L
	def notExists(db: MongoDatabase): Boolean = !exists(db)
	def notExists: Boolean = !exists
	
	/**
	 * Passes "_id" to the reader's DTO call and returns FlowEntryRowIdOnly values instead of full
	 * rows.
	 */
	def findOneIdOnly(db: MongoDatabase): Option[FlowEntryRowIdOnly] =
		FlowEntryReader(db).findOneDTO[FlowEntryRowIdOnly](this, "_id")
	
	def findOneIdOnly: Option[FlowEntryRowIdOnly] =
		FlowEntryReader(ValeyMongoGateway.getDb).findOneDTO[FlowEntryRowIdOnly](this, "_id")
	
	def findIdOnly(db: MongoDatabase): List[FlowEntryRowIdOnly] =
		FlowEntryReader(db).findDTO[FlowEntryRowIdOnly](this, "_id")
	
	def findIdOnly: List[FlowEntryRowIdOnly] =
		FlowEntryReader(ValeyMongoGateway.getDb).findDTO[FlowEntryRowIdOnly](this, "_id")
	
	/**
	 * Returns an Iterator, which can be walked only once.
	 */
	def lazyFindIdOnly(db: MongoDatabase): Iterator[FlowEntryRowIdOnly] =
		FlowEntryReader(db).lazyFindDTO[FlowEntryRowIdOnly](this, "_id")
	
	def lazyFindIdOnly: Iterator[FlowEntryRowIdOnly] =
		FlowEntryReader(ValeyMongoGateway.getDb).lazyFindDTO[FlowEntryRowIdOnly](this, "_id")
	
}

object FlowEntryQuery {
	def apply(): FlowEntryQuery =
		new FlowEntryQuery()
	
	// findById, idExists, withId --------------------
	def findById(id: Id): Option[FlowEntryRow] =
		new FlowEntryQuery()._id.is(id).findOne
	
	def findById(id: Id, db: MongoDatabase): Option[FlowEntryRow] =
		new FlowEntryQuery()._id.is(id).findOne(db)
	
	def idExists(id: Id): Boolean =
		new FlowEntryQuery()._id.is(id).exists
	
	def idExists(id: Id, db: MongoDatabase): Boolean =
		new FlowEntryQuery()._id.is(id).exists(db)
	
	/**
	 * Returns the query without running it, so callers can add more conditions first.
	 */
	def withId(id: Id): FlowEntryQuery =
		new FlowEntryQuery()._id.is(id)
	// convinient variants
	def findById(id: String): Option[FlowEntryRow] =
		// new ObjectId throws IllegalArgumentException when the string is not a valid 24-character
		// hex id.
		findById(new ObjectId(id))
	
	def findById(id: String, db: MongoDatabase): Option[FlowEntryRow] =
		findById(new ObjectId(id), db)
	
	def idExists(id: String): Boolean =
		idExists(new ObjectId(id))
	
	def idExists(id: String, db: MongoDatabase): Boolean =
		idExists(new ObjectId(id), db)
	
	def withId(id: String): FlowEntryQuery =
		new FlowEntryQuery()._id.is(new ObjectId(id))
}
