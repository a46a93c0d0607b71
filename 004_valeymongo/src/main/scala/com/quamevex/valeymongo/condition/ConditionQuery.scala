/*
 * Builds filters on the "condition" collection and runs them through ConditionReader. Each field
 * is a typed handle created on first use. Each read method passes the query either to a given
 * database or to the one from ValeyMongoGateway.getDb. The companion object adds shortcuts that
 * filter on _id alone, and turns string ids into ObjectId first.
 */
package com.quamevex.valeymongo.condition

import com.iteration3.smile.mongo.query._
import com.quamevex.valeymongo.ValeyMongoGateway
import com.mongodb.client.MongoDatabase

/**
 * Default arguments are evaluated per call, so each query made without arguments gets its own
 * empty LinkedHashMap and shares no conditions with another.
 */
class ConditionQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                     ps: String = "")
  extends Query[ConditionCollectionTypes](query, ps) {
  val collectionName = "condition"

  /**
   * The field handles are lazy, so none is built until a filter names it.
   */
  lazy val _id = fieldId("_id", false)

  lazy val flowId = fieldId("flowId", false)

  lazy val conditionNameSet = listField[String]("conditionNameSet", false)

  lazy val activeTaskNameSet = listField[String]("activeTaskNameSet", false)

  lazy val completedTaskNameSet = listField[String]("completedTaskNameSet", false)

  def findOne(db: MongoDatabase): Option[ConditionRow] = ConditionReader(db).findOne(this)

  /**
   * The overloads without a database look one up with ValeyMongoGateway.getDb on every call.
   */
  def findOne: Option[ConditionRow] = ConditionReader(ValeyMongoGateway.getDb).findOne(this)

  def find(db: MongoDatabase): List[ConditionRow] = ConditionReader(db).find(this)

  def find: List[ConditionRow] = ConditionReader(ValeyMongoGateway.getDb).find(this)

  def lazyFind(db: MongoDatabase): Iterator[ConditionRow] = ConditionReader(db).lazyFind(this)

  def lazyFind: Iterator[ConditionRow] = ConditionReader(ValeyMongoGateway.getDb).lazyFind(this)

  def count(db: MongoDatabase): Long = ConditionReader(db).count(this)

  def count: Long = ConditionReader(ValeyMongoGateway.getDb).count(this)

  /**
   * exists and notExists run a full count of the matching rows and compare it with zero.
   */
  def exists(db: MongoDatabase): Boolean = count(db) > 0

  def exists: Boolean = count > 0

  def notExists(db: MongoDatabase): Boolean = !exists(db)

  def notExists: Boolean = !exists
}

object ConditionQuery {
  def apply() = new ConditionQuery

  /**
   * Every shortcut starts from a new ConditionQuery, so the only condition it holds is the _id
   * match.
   */
  def findById(id: com.iteration3.smile.Id): Option[ConditionRow] = (new ConditionQuery()._id is id).findOne

  def findById(id: com.iteration3.smile.Id, db: MongoDatabase): Option[ConditionRow] = (new ConditionQuery()._id is id).findOne(db)

  def idExists(id: com.iteration3.smile.Id): Boolean = (new ConditionQuery()._id is id).exists

  def idExists(id: com.iteration3.smile.Id, db: MongoDatabase): Boolean = (new ConditionQuery()._id is id).exists(db)

  def withId(id: com.iteration3.smile.Id): ConditionQuery = new ConditionQuery()._id is id

  import org.bson.types.ObjectId

  /**
   * new ObjectId(id) throws IllegalArgumentException for a string that is not a valid ObjectId,
   * before any database call.
   */
  def findById(id: String): Option[ConditionRow] = ConditionQuery.findById(new ObjectId(id))

  def findById(id: String, db: MongoDatabase): Option[ConditionRow] = ConditionQuery.findById(new ObjectId(id), db)

  def idExists(id: String): Boolean = ConditionQuery.idExists(new ObjectId(id))

  def idExists(id: String, db: MongoDatabase): Boolean = ConditionQuery.idExists(new ObjectId(id), db)

  def withId(id: String): ConditionQuery = new ConditionQuery()._id is new ObjectId(id)
}
