/*
 * Builds typed filters on the flow-task-to-child-flow-net-entry collection and runs them. The
 * companion object starts a fresh query pinned to one _id, and parses String ids into an ObjectId
 * first. The class hands itself to a reader for findOne, find, lazyFind or count, and exists and
 * notExists are worked out from count. Each terminal method has a form that takes a MongoDatabase
 * and a form that uses ValeyMongoGateway.getDb.
 */
package com.quamevex.valeymongo.flowtasktochildflownetentry

import com.quamevex.valeymongo.ValeyMongoGateway
import com.mongodb.client.MongoDatabase
import org.bson.types.ObjectId
import com.iteration3.smile.mongo.query.Query

  
object FlowTaskToChildFlowNetEntryQuery {
    
  def apply(): FlowTaskToChildFlowNetEntryQuery = {
    new FlowTaskToChildFlowNetEntryQuery()
  }
	
  /**
   * Each call starts from a new empty query, so no filter carries over from one lookup to the
   * next.
   */
  def findById(id: com.iteration3.smile.Id): Option[FlowTaskToChildFlowNetEntryRow] = {
    (new FlowTaskToChildFlowNetEntryQuery())._id.is(id).findOne
  }
	
	def findById(id: com.iteration3.smile.Id, db: MongoDatabase): Option[FlowTaskToChildFlowNetEntryRow] = {
		(new FlowTaskToChildFlowNetEntryQuery())._id.is(id).findOne(db)
	}
  
	def idExists(id: com.iteration3.smile.Id): Boolean = {
		(new FlowTaskToChildFlowNetEntryQuery())._id.is(id).exists	
	}
	
	def idExists(id: com.iteration3.smile.Id, db: MongoDatabase): Boolean = {
		(new FlowTaskToChildFlowNetEntryQuery())._id.is(id).exists(db)		
	}
    
  def withId(id: com.iteration3.smile.Id): FlowTaskToChildFlowNetEntryQuery = {
    (new FlowTaskToChildFlowNetEntryQuery())._id.is(id)
  }
	
  // new ObjectId throws IllegalArgumentException when the text is not a valid 24-digit hex id, so
  // a bad string fails here before any database call. The other String overloads behave the same
  // way.
  def findById(id: String): Option[FlowTaskToChildFlowNetEntryRow] = {
		findById(new ObjectId(id))
	}
	
  def findById(id: String, db: MongoDatabase): Option[FlowTaskToChildFlowNetEntryRow] = {
		findById(new ObjectId(id), db)
	}
  
	def idExists(id: String): Boolean = {
		idExists(new ObjectId(id))	
	}
	
	def idExists(id: String, db: MongoDatabase): Boolean = {
		idExists(new ObjectId(id), db)
	}
    
  def withId(id: String): FlowTaskToChildFlowNetEntryQuery = {
		(new FlowTaskToChildFlowNetEntryQuery())._id.is(new ObjectId(id))
	}
  
}

/**
 * The query map defaults to a LinkedHashMap, which keeps the filter keys in the order they are
 * added.
 */
class FlowTaskToChildFlowNetEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "") extends Query[FlowTaskToChildFlowNetEntryCollectionTypes](query, ps) {
  
  /**
   * Must stay the same as the collection name given to the reader and writer in the row file.
   */
  val collectionName = "flow-task-to-child-flow-net-entry"
  
  lazy val _id = fieldId("_id", false)
  lazy val fqTaskName = fieldString("fqTaskName", false)
  lazy val netName = fieldString("netName", false)

  def findOne(db: MongoDatabase): Option[FlowTaskToChildFlowNetEntryRow] = {
    FlowTaskToChildFlowNetEntryReader(db).findOne(this)
  }
  
  def findOne: Option[FlowTaskToChildFlowNetEntryRow] = {
    FlowTaskToChildFlowNetEntryReader(ValeyMongoGateway.getDb).findOne(this)
  }
  
  def find(db: MongoDatabase): List[FlowTaskToChildFlowNetEntryRow] = {
    FlowTaskToChildFlowNetEntryReader(db).find(this)
  }
  
  def find: List[FlowTaskToChildFlowNetEntryRow] = {
    FlowTaskToChildFlowNetEntryReader(ValeyMongoGateway.getDb).find(this)
  }
  
  /**
   * Uses the same filter as find, but the reader returns an Iterator instead of a List.
   */
  def lazyFind(db: MongoDatabase): Iterator[FlowTaskToChildFlowNetEntryRow] = {
    FlowTaskToChildFlowNetEntryReader(db).lazyFind(this)
  }
  
  def lazyFind: Iterator[FlowTaskToChildFlowNetEntryRow] = {
    FlowTaskToChildFlowNetEntryReader(ValeyMongoGateway.getDb).lazyFind(this)
  }
  
  def count(db: MongoDatabase): Long = {
    FlowTaskToChildFlowNetEntryReader(db).count(this)
  }
  
  def count: Long = {
    FlowTaskToChildFlowNetEntryReader(ValeyMongoGateway.getDb).count(this)
  }
  
  /**
   * Counts every matching document instead of stopping at the first one, then compares the count
   * with zero.
   */
  def exists(db: MongoDatabase): Boolean = {
    count(db) > 0
  }
  
  def exists: Boolean = {
    count > 0
  }
  
  def notExists(db: MongoDatabase): Boolean = {
    !exists(db)
  }
  
  def notExists: Boolean = {
    !exists
  }
  
}
