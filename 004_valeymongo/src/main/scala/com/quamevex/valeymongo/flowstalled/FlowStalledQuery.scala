/*
 * Builds a filter on the "flow-stalled" collection from typed field handles and runs it through
 * FlowStalledReader. Each terminal method comes in two forms: one takes a MongoDatabase, the other
 * uses ValeyMongoGateway.getDb, and each call creates a new reader. exists and notExists come from
 * count rather than from a separate lookup. The companion offers id shortcuts and turns string ids
 * into ObjectId first.
 */
package com.quamevex.valeymongo.flowstalled

import com.iteration3.smile._
import com.iteration3.smile.mongo.query._
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

class FlowStalledQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "") extends Query[FlowStalledCollectionTypes](query, ps) {
  val collectionName = "flow-stalled"

  /**
   * Field handles named after the stored keys; a call such as _id.is(id) yields this query type,
   * so conditions chain and then end in find, count or a similar call.
   */
  lazy val _id = fieldId("_id", false)
  lazy val fqFlowName = fieldString("fqFlowName", false)
  lazy val stallAll = fieldBoolean("stallAll", false)
  lazy val netNameList = listField[String]("netNameList", false)

  def findOne(db:MongoDatabase): Option[FlowStalledRow] = {
    FlowStalledReader(db).findOne(this)
  }

  def findOne: Option[FlowStalledRow] = {
    FlowStalledReader(ValeyMongoGateway.getDb).findOne(this)
  }

  def find(db:MongoDatabase): List[FlowStalledRow] = {
    FlowStalledReader(db).find(this)
  }

  def find: List[FlowStalledRow] = {
    FlowStalledReader(ValeyMongoGateway.getDb).find(this)
  }

  def lazyFind(db:MongoDatabase): Iterator[FlowStalledRow] = {
    FlowStalledReader(db).lazyFind(this)
  }

  def lazyFind: Iterator[FlowStalledRow] = {
    FlowStalledReader(ValeyMongoGateway.getDb).lazyFind(this)
  }

  def count(db:MongoDatabase): Long = {
    FlowStalledReader(db).count(this)
  }

  def count: Long = {
    FlowStalledReader(ValeyMongoGateway.getDb).count(this)
  }

  /**
   * Counts all matches and then tests for more than zero, so a count of 0 gives false and a count
   * of 3 gives true.
   */
  def exists(db:MongoDatabase): Boolean = {
    count(db) > 0
  }

  def exists: Boolean = {
    count > 0
  }

  def notExists(db:MongoDatabase): Boolean = {
    !exists(db)
  }

  def notExists: Boolean = {
    !exists
  }

}

object FlowStalledQuery {
  def apply() = new FlowStalledQuery()

  def findById(id:Id): Option[FlowStalledRow] = new FlowStalledQuery()._id.is(id).findOne

  def findById(id:Id, db:MongoDatabase): Option[FlowStalledRow] = new FlowStalledQuery()._id.is(id).findOne(db)

  def idExists(id:Id): Boolean = new FlowStalledQuery()._id.is(id).exists

  def idExists(id:Id, db:MongoDatabase): Boolean = new FlowStalledQuery()._id.is(id).exists(db)

  def withId(id:Id): FlowStalledQuery = new FlowStalledQuery()._id.is(id)

  /**
   * The string must be a valid ObjectId hex form; otherwise the ObjectId constructor throws before
   * any database call is made.
   */
  def findById(id:String): Option[FlowStalledRow] = findById(new org.bson.types.ObjectId(id))

  def findById(id:String, db:MongoDatabase): Option[FlowStalledRow] = findById(new org.bson.types.ObjectId(id), db)

  def idExists(id:String): Boolean = idExists(new org.bson.types.ObjectId(id))

  def idExists(id:String, db:MongoDatabase): Boolean = idExists(new org.bson.types.ObjectId(id), db)

  def withId(id:String): FlowStalledQuery = new FlowStalledQuery()._id.is(new org.bson.types.ObjectId(id))

}
