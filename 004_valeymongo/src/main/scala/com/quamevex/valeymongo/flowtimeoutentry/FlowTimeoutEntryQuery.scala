/*
 * Builds typed filters on the "flow-timeout-entry" collection and runs them through
 * FlowTimeoutEntryReader. Callers chain field conditions such as _id.is(id), which hand back a
 * FlowTimeoutEntryQuery, then end with findOne, find, lazyFind, count, exists or notExists. Each
 * terminal method has one overload taking an explicit MongoDatabase and one that fetches it from
 * ValeyMongoGateway.getDb(). The companion wraps the common lookups by id, accepting either an Id
 * or a hex string.
 */
package com.quamevex.valeymongo.flowtimeoutentry

class FlowTimeoutEntryQuery(
  query: java.util.Map[String,Object] = new java.util.LinkedHashMap[String,Object](), 
  ps:String = "") extends com.iteration3.smile.mongo.query.Query[FlowTimeoutEntryCollectionTypes](query, ps)
{
  val collectionName = "flow-timeout-entry"
  /**
   * Field handles are lazy, so each is built only on first use, inside whichever query instance
   * touches it.
   */
  lazy val _id = fieldId("_id")
  lazy val flowEntry_oid = fieldId("flowEntry_oid")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val flowState = fieldEnum[com.quamevex.valey.enums.FlowState]("flowState")
  lazy val timeout = fieldDateTime("timeout")

  def findOne(db:com.mongodb.client.MongoDatabase):Option[FlowTimeoutEntryRow] = { 
    FlowTimeoutEntryReader(db).findOne(this) 
  }
  def findOne:Option[FlowTimeoutEntryRow] = { 
    FlowTimeoutEntryReader(com.quamevex.valeymongo.ValeyMongoGateway.getDb()).findOne(this) 
  }
  
  def find(db:com.mongodb.client.MongoDatabase):List[FlowTimeoutEntryRow] = { 
    FlowTimeoutEntryReader(db).find(this) 
  } 
  def find:List[FlowTimeoutEntryRow] = { 
    FlowTimeoutEntryReader(com.quamevex.valeymongo.ValeyMongoGateway.getDb()).find(this) 
  }
  
  /**
   * Unlike find, this hands back the reader's Iterator instead of a List, and an Iterator can be
   * walked only once.
   */
  def lazyFind(db:com.mongodb.client.MongoDatabase):Iterator[FlowTimeoutEntryRow] = { 
    FlowTimeoutEntryReader(db).lazyFind(this) 
  }
  def lazyFind:Iterator[FlowTimeoutEntryRow] = { 
    FlowTimeoutEntryReader(com.quamevex.valeymongo.ValeyMongoGateway.getDb()).lazyFind(this) 
  }

  def count(db:com.mongodb.client.MongoDatabase):Long = { 
    FlowTimeoutEntryReader(db).count(this) 
  }
  def count:Long = { 
    FlowTimeoutEntryReader(com.quamevex.valeymongo.ValeyMongoGateway.getDb()).count(this) 
  }

  /**
   * Any count of 1 or more gives true and zero gives false; notExists below simply negates this.
   */
  def exists(db:com.mongodb.client.MongoDatabase):Boolean = { count(db) > 0 }
  def exists:Boolean = { count > 0 }

  def notExists(db:com.mongodb.client.MongoDatabase):Boolean = { !exists(db) }
  def notExists:Boolean = { !exists }
}

/**
 * Companion object
 */
object FlowTimeoutEntryQuery 
{
  /**
   * Construct a new FlowTimeoutEntryQuery
   */
  def apply():FlowTimeoutEntryQuery = new FlowTimeoutEntryQuery()

  /**
   * Convenience method for a query on Id
   */
  def findById(id:com.iteration3.smile.Id):Option[FlowTimeoutEntryRow] = { 
    // Starts from a fresh, empty query on each call, so no conditions from another query can carry
    // over.
    new FlowTimeoutEntryQuery()._id.is(id).findOne 
  }
  def findById(id:com.iteration3.smile.Id, db:com.mongodb.client.MongoDatabase):Option[FlowTimeoutEntryRow] = { 
    new FlowTimeoutEntryQuery()._id.is(id).findOne(db) 
  }

  def idExists(id:com.iteration3.smile.Id):Boolean = { new FlowTimeoutEntryQuery()._id.is(id).exists }
  def idExists(id:com.iteration3.smile.Id, db:com.mongodb.client.MongoDatabase):Boolean = { new FlowTimeoutEntryQuery()._id.is(id).exists(db) }
  
  def withId(id:com.iteration3.smile.Id):FlowTimeoutEntryQuery = { new FlowTimeoutEntryQuery()._id.is(id) }

  /** alternative convenience methods if using a String rather than an id */
  def findById(id:String):Option[FlowTimeoutEntryRow] = { 
    // new ObjectId throws IllegalArgumentException when the string is not a valid 24-character hex
    // id, so this and the other String overloads fail with an exception instead of returning None
    // or false.
    val oid = new org.bson.types.ObjectId(id)
    findById(oid)
  }
  def findById(id:String, db:com.mongodb.client.MongoDatabase):Option[FlowTimeoutEntryRow] = { 
    val oid = new org.bson.types.ObjectId(id)
    findById(oid, db) 
  }

  def idExists(id:String):Boolean = { 
    val oid = new org.bson.types.ObjectId(id)
    idExists(oid) 
  }
  def idExists(id:String, db:com.mongodb.client.MongoDatabase):Boolean = { 
    val oid = new org.bson.types.ObjectId(id)
    idExists(oid, db) 
  }
  
  def withId(id:String):FlowTimeoutEntryQuery = { 
    val oid = new org.bson.types.ObjectId(id)
    new FlowTimeoutEntryQuery()._id.is(oid)
  }
}
