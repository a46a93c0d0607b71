/*
 * Builds filters on the "task-stalled" collection and runs them. Each field below is a lazy
 * builder from the Query base. Each run method hands the query itself to a TaskStalledReader,
 * either on a given database or on the one ValeyMongoGateway.getDb returns at call time. exists
 * and notExists are derived from count. The companion adds id shortcuts, and it parses String ids
 * into ObjectId before the query is built.
 */
package com.quamevex.valeymongo.taskstalled

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query.Query
import com.quamevex.valeymongo.ValeyMongoGateway
import com.mongodb.client.MongoDatabase
import org.bson.types.ObjectId
import java.util.{ Map => JMap, LinkedHashMap => JLinkedHashMap }

class TaskStalledQuery(query: JMap[String, Object] = new JLinkedHashMap(), ps: String = "") extends Query[TaskStalledCollectionTypes](query, ps) {

  val collectionName = "task-stalled"

  /**
   * Lazy, so each field builder is created only on first use for this query instance.
   */
  lazy val _id = fieldId("_id", false)
  lazy val fqFlowName = fieldString("fqFlowName", false)
  lazy val taskName = fieldString("taskName", false)
  lazy val netName = fieldString("netName", false)
  lazy val stalledAt = fieldDateTime("stalledAt", false)

  def findOne(db: MongoDatabase): Option[TaskStalledRow] = {
    TaskStalledReader(db).findOne(this)
  }
  /**
   * The parameterless overloads fetch the default database on every call, so one query object can
   * run against an explicit db or the default one.
   */
  def findOne: Option[TaskStalledRow] = {
    TaskStalledReader(ValeyMongoGateway.getDb).findOne(this)
  }
  def find(db: MongoDatabase): List[TaskStalledRow] = {
    TaskStalledReader(db).find(this)
  }
  def find: List[TaskStalledRow] = {
    TaskStalledReader(ValeyMongoGateway.getDb).find(this)
  }
  /**
   * Gives back the reader's Iterator rather than a List; a Scala Iterator can be traversed only
   * once.
   */
  def lazyFind(db: MongoDatabase): Iterator[TaskStalledRow] = {
    TaskStalledReader(db).lazyFind(this)
  }
  def lazyFind: Iterator[TaskStalledRow] = {
    TaskStalledReader(ValeyMongoGateway.getDb).lazyFind(this)
  }
  def count(db: MongoDatabase): Long = {
    TaskStalledReader(db).count(this)
  }
  def count: Long = {
    TaskStalledReader(ValeyMongoGateway.getDb).count(this)
  }
  /**
   * exists always runs a full count and compares it with zero, so it costs as much as count;
   * notExists is its negation.
   */
  def exists(db: MongoDatabase): Boolean = count(db) > 0
  def exists: Boolean = count > 0
  def notExists(db: MongoDatabase): Boolean = !exists(db)
  def notExists: Boolean = !exists
}
object TaskStalledQuery {
  def apply(): TaskStalledQuery = {
    new TaskStalledQuery()
  }

  /**
   * Each helper starts from a fresh TaskStalledQuery, so no filter from an earlier call carries
   * over.
   */
  def findById(id: Id): Option[TaskStalledRow] = new TaskStalledQuery()._id.is(id).findOne
  def findById(id: Id, db: MongoDatabase): Option[TaskStalledRow] = new TaskStalledQuery()._id.is(id).findOne(db)
  def idExists(id: Id): Boolean = new TaskStalledQuery()._id.is(id).exists
  def idExists(id: Id, db: MongoDatabase): Boolean = new TaskStalledQuery()._id.is(id).exists(db)
  def withId(id: Id): TaskStalledQuery = new TaskStalledQuery()._id.is(id)

  /**
   * new ObjectId(id) throws IllegalArgumentException for a string that is not a valid ObjectId,
   * before the database is touched.
   */
  def findById(id: String): Option[TaskStalledRow] = findById(new ObjectId(id))
  def findById(id: String, db: MongoDatabase): Option[TaskStalledRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: MongoDatabase): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String): TaskStalledQuery = new TaskStalledQuery()._id.is(new ObjectId(id))
}
