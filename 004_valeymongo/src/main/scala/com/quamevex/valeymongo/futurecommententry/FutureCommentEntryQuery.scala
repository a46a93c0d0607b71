/*
 * Builds filters for the "future-comment-entry" collection and runs them. The typed fields are
 * created lazily, and calling is(...) on one returns a FutureCommentEntryQuery, so conditions can
 * be chained. A terminal method (findOne, find, lazyFind, count, exists, notExists) then hands the
 * query to a new FutureCommentEntryReader. Each terminal method has one overload that takes an
 * explicit database and one that uses ValeyMongoGateway.getDb. The companion object offers
 * shortcuts that start from an empty query and filter on _id.
 */
package com.quamevex.valeymongo.futurecommententry

import com.iteration3.smile.Id
import org.bson.types.ObjectId
import com.iteration3.smile.mongo.query.Query
import com.iteration3.smile.mongo.query.IdQueryField
import com.iteration3.smile.mongo.query.StringQueryField
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

class FutureCommentEntryQuery(query : java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps : String = "") 
	extends Query[FutureCommentEntryCollectionTypes](query, ps)
{

	/**
	 * Must match the collection name given to FutureCommentEntryReader and
	 * FutureCommentEntryWriter, or queries and rows would address different collections.
	 */
	val collectionName = "future-comment-entry"

	/**
	 * Being lazy, each field object is built only when first used; its is(...) returns a
	 * FutureCommentEntryQuery, which withId below relies on.
	 */
	lazy val _id : IdQueryField[FutureCommentEntryCollectionTypes] = fieldId("_id", false)
	lazy val flowId : IdQueryField[FutureCommentEntryCollectionTypes] = fieldId("flowId", false)
	lazy val taskName : StringQueryField[FutureCommentEntryCollectionTypes] = fieldString("taskName", false)
	lazy val userName : StringQueryField[FutureCommentEntryCollectionTypes] = fieldString("userName", false)
	lazy val comment : StringQueryField[FutureCommentEntryCollectionTypes] = fieldString("comment", false)
	
	/**
	 * A new reader is opened on the given database for every call; the conditions travel inside
	 * this query.
	 */
	def findOne(db: MongoDatabase): Option[FutureCommentEntryRow] =
	{
		FutureCommentEntryReader(db).findOne(this)
	}

	/**
	 * Same as above, but uses the gateway's database.
	 */
	def findOne: Option[FutureCommentEntryRow] =
	{
		FutureCommentEntryReader(ValeyMongoGateway.getDb).findOne(this)
	}

	def find(db: MongoDatabase): List[FutureCommentEntryRow] =
	{
		FutureCommentEntryReader(db).find(this)
	}

	def find: List[FutureCommentEntryRow] =
	{
		FutureCommentEntryReader(ValeyMongoGateway.getDb).find(this)
	}

	/**
	 * Returns an Iterator rather than a List, so the result can be traversed only once.
	 */
	def lazyFind(db: MongoDatabase): Iterator[FutureCommentEntryRow] =
	{
		FutureCommentEntryReader(db).lazyFind(this)
	}

	def lazyFind: Iterator[FutureCommentEntryRow] =
	{
		FutureCommentEntryReader(ValeyMongoGateway.getDb).lazyFind(this)
	}

	def count(db: MongoDatabase): Long =
	{
		FutureCommentEntryReader(db).count(this)
	}
	
	def count: Long =
	{
		FutureCommentEntryReader(ValeyMongoGateway.getDb).count(this)
	}

	/**
	 * True when count reaches 1 or more, so it still runs a full count rather than fetching a
	 * single document.
	 */
	def exists(db: MongoDatabase): Boolean =
	{
		count(db) > 0
	}
	
	def exists: Boolean =
	{
		count > 0
	}

	def notExists(db: MongoDatabase): Boolean =
	{
		!exists(db)
	}
	
	def notExists: Boolean =
	{
		!exists
	}
}

object FutureCommentEntryQuery
{
	def apply() : FutureCommentEntryQuery =
	{
		return new FutureCommentEntryQuery
	}
	
	/**
	 * Starts from an empty query, so the _id match is the only condition.
	 */
	def findById(id: Id) : Option[FutureCommentEntryRow] =
	{
		new FutureCommentEntryQuery()._id.is(id).findOne
	}
	
	def findById(id: Id, db: MongoDatabase) : Option[FutureCommentEntryRow] =
	{
		new FutureCommentEntryQuery()._id.is(id).findOne(db)
	}
	
	def idExists(id: Id) : Boolean =
	{
		new FutureCommentEntryQuery()._id.is(id).exists
	}
	
	def idExists(id: Id, db: MongoDatabase) : Boolean =
	{
		new FutureCommentEntryQuery()._id.is(id).exists(db)
	}
	
	def withId(id: Id) : FutureCommentEntryQuery =
	{
		new FutureCommentEntryQuery()._id.is(id)
	}
	
	/**
	 * new ObjectId(id) throws IllegalArgumentException for a string that is not valid hex ObjectId
	 * text, so a malformed id fails before any database call instead of giving None.
	 */
	def findById(id: String): Option[FutureCommentEntryRow] =
	{
		findById(new ObjectId(id))
	}
	
	def findById(id: String, db: MongoDatabase): Option[FutureCommentEntryRow] =
	{
		findById(new ObjectId(id), db)
	}

	def idExists(id: String): Boolean =
	{
		idExists(new ObjectId(id))
	}

	def idExists(id: String, db: MongoDatabase): Boolean =
	{
		idExists(new ObjectId(id), db)
	}


	/**
	 * Same as withId(Id) once the string has been parsed into an ObjectId.
	 */
	def withId(id: String): FutureCommentEntryQuery =
	{
		new FutureCommentEntryQuery()._id.is(new ObjectId(id))
	}
}
