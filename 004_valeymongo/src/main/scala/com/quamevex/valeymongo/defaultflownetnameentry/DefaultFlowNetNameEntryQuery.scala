/*
 * Maps a MongoDB collection's documents, each holding an id, a flow name and a net name, to a
 * query object whose field conditions are chained onto it before it is run. Each run method hands
 * the query to a DefaultFlowNetNameEntryReader, either on a given database or on the default one.
 * The companion object builds single-id queries from an Id or from a hex string.
 */
package com.quamevex.valeymongo.defaultflownetnameentry

import java.util
import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query._
import com.mongodb.client.MongoDatabase
import org.bson.types.ObjectId

class DefaultFlowNetNameEntryQuery(
		query:util.Map[String,Object] = new util.LinkedHashMap[String,Object](), 
        ps:String        = "") extends Query[DefaultFlowNetNameEntryCollectionTypes](query,ps) {
	
	/**
	 * This name must match the collection string passed to the reader and writer in the row file,
	 * since each hard-codes it separately.
	 */
	val collectionName:String = "default-flow-net-name-entry"
	
	/**
	 * Lazy, so each field handle is built only on first use; the key strings must match those the
	 * row reads and writes.
	 */
	lazy val _id = fieldId( "_id", false )
	lazy val fqFlowName = fieldString( "fqFlowName", false )
	lazy val netName = fieldString( "netName", false )

    def findOne( db:MongoDatabase ) = DefaultFlowNetNameEntryReader( db ).findOne( this )
    // Overloads without a database use DefaultFlowNetNameEntryReader(), whose default argument
    // fetches ValeyMongoGateway.getDb on every call.
    def findOne = DefaultFlowNetNameEntryReader().findOne( this )

    def find( db:MongoDatabase ) = DefaultFlowNetNameEntryReader( db ).find( this )
    def find = DefaultFlowNetNameEntryReader().find( this )
   
    def lazyFind( db:MongoDatabase ) = DefaultFlowNetNameEntryReader( db ).lazyFind( this )
    def lazyFind = DefaultFlowNetNameEntryReader().lazyFind( this )

    def count( db:MongoDatabase ) = DefaultFlowNetNameEntryReader( db ).count( this )
    def count = DefaultFlowNetNameEntryReader().count( this )

    // Existence is decided by a full count, so a query matching 3 documents counts all 3 before
    // comparing with 0.
    def exists( db:MongoDatabase ):Boolean = count( db ) > 0
    def exists:Boolean = count > 0

    def notExists( db:MongoDatabase ):Boolean = !exists( db )
    def notExists:Boolean = !exists
}

object DefaultFlowNetNameEntryQuery {
    def apply() = new DefaultFlowNetNameEntryQuery()
    
    /**
     * Each helper starts from a new query, so an id condition is never added to conditions left
     * from an earlier call.
     */
    def findById( id:Id ) = new DefaultFlowNetNameEntryQuery()._id.is(id).findOne
    def findById( id:Id, db:MongoDatabase ) = new DefaultFlowNetNameEntryQuery()._id.is(id).findOne( db )
    def idExists( id:Id ) = new DefaultFlowNetNameEntryQuery()._id.is(id).exists
    def idExists( id:Id, db:MongoDatabase ) = new DefaultFlowNetNameEntryQuery()._id.is(id).exists( db )
    def withId( id:Id ) = new DefaultFlowNetNameEntryQuery()._id.is(id)
	/**
	 * new ObjectId throws IllegalArgumentException when the string is not a valid 24-character hex
	 * id, so a malformed id fails instead of returning None.
	 */
	def findById( id:String ):Option[DefaultFlowNetNameEntryRow] = findById( new ObjectId( id ) )
	def findById( id:String, db:MongoDatabase ):Option[DefaultFlowNetNameEntryRow] = findById( new ObjectId( id ), db )
	def idExists( id:String ):Boolean = idExists( new ObjectId( id ) )
	def idExists( id:String, db:MongoDatabase ):Boolean = idExists( new ObjectId( id ), db )
	def withId( id:String ):DefaultFlowNetNameEntryQuery = new DefaultFlowNetNameEntryQuery()._id.is( new ObjectId( id ) ) 
    
}
