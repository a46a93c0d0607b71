/*
 * Builds lookups on the "task-timeout-entry" collection: typed field accessors add conditions to
 * the query map, and the finished query is handed to TaskTimeoutEntryReader to run. Each run
 * method comes in two forms, one taking an explicit database and one using
 * ValeyMongoGateway.getDb. The companion object gives shortcuts that filter on _id, with String
 * overloads that first parse the id into an ObjectId.
 */
package com.quamevex.valeymongo.tasktimeoutentry

import java.{util => ju}
import org.bson.types.ObjectId

import com.mongodb.client.{MongoDatabase => MongoDb}

import com.iteration3.smile._
import com.iteration3.smile.mongo.query._

import com.quamevex.valey.enums._
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * The query map and ps go straight to the base Query; by default the map is a new empty
 * LinkedHashMap, so each query starts with no conditions.
 */
class TaskTimeoutEntryQuery(
  query: ju.Map[String, Object] = new ju.LinkedHashMap(),
  ps: String = ""
) extends Query[TaskTimeoutEntryCollectionTypes]( query, ps ) {

  val collectionName = "task-timeout-entry"

  /**
   * Each accessor is created on first use and is bound to the stored document key named in quotes.
   */
  lazy val `_id` = fieldId( "_id", false )
  lazy val `flowEntry_oid` = fieldId( "flowEntry_oid", false )
  lazy val `taskEntry_oid` = fieldId( "taskEntry_oid", false )
  lazy val `fqTaskName` = fieldString( "fqTaskName", false )
  lazy val `taskState` = fieldEnum[TaskState]( "taskState", false )
  lazy val `timeout` = fieldDateTime( "timeout", false )

  def findOne( db: MongoDb ): Option[TaskTimeoutEntryRow] =
    TaskTimeoutEntryReader( db ).findOne( this )

  /**
   * The overloads without a database fetch ValeyMongoGateway.getDb and build a new reader on every
   * call.
   */
  def findOne: Option[TaskTimeoutEntryRow] =
    TaskTimeoutEntryReader( ValeyMongoGateway.getDb ).findOne( this )

  def find( db: MongoDb ): List[TaskTimeoutEntryRow] =
    TaskTimeoutEntryReader( db ).find( this )

  def find: List[TaskTimeoutEntryRow] =
    TaskTimeoutEntryReader( ValeyMongoGateway.getDb ).find( this )

  def lazyFind( db: MongoDb ): Iterator[TaskTimeoutEntryRow] =
    TaskTimeoutEntryReader( db ).lazyFind( this )

  def lazyFind: Iterator[TaskTimeoutEntryRow] =
    TaskTimeoutEntryReader( ValeyMongoGateway.getDb ).lazyFind( this )

  def count( db: MongoDb ): Long =
    TaskTimeoutEntryReader( db ).count( this )

  def count: Long =
    TaskTimeoutEntryReader( ValeyMongoGateway.getDb ).count( this )

  /**
   * exists is worked out from count, so it counts every matching document rather than stopping at
   * the first; notExists negates it.
   */
  def exists( db: MongoDb ): Boolean =
    count( db ) > 0

  def exists: Boolean =
    count > 0

  def notExists( db: MongoDb ): Boolean =
    !exists( db )

  def notExists: Boolean =
    !exists
}

object TaskTimeoutEntryQuery {
  def apply(): TaskTimeoutEntryQuery = 
    new TaskTimeoutEntryQuery()    

  def findById( id: Id ): Option[TaskTimeoutEntryRow] =
    new TaskTimeoutEntryQuery()._id.is( id ).findOne

  def findById( id: Id, db: MongoDb ): Option[TaskTimeoutEntryRow] =
    new TaskTimeoutEntryQuery()._id.is( id ).findOne( db )
  
  def idExists( id: Id ): Boolean =
    new TaskTimeoutEntryQuery()._id.is( id ).exists

  def idExists( id: Id, db: MongoDb ): Boolean =
    new TaskTimeoutEntryQuery()._id.is( id ).exists( db )
  
  /**
   * Returns the _id-filtered query without running it, so the caller picks the lookup and the
   * database.
   */
  def withId( id: Id ) =
    new TaskTimeoutEntryQuery()._id.is( id )
  
  /**
   * new ObjectId throws IllegalArgumentException when the string is not a valid ObjectId, so these
   * overloads fail instead of returning None or false.
   */
  def findById( id: String ): Option[TaskTimeoutEntryRow] =
    findById( new ObjectId( id ) )

  def findById( id: String, db: MongoDb ): Option[TaskTimeoutEntryRow] =
    findById( new ObjectId( id ), db )
  
  def idExists( id: String ): Boolean =
    idExists( new ObjectId( id ) )

  def idExists( id: String, db: MongoDb ): Boolean =
    idExists( new ObjectId( id ), db )
  
  def withId( id: String ) =
    new TaskTimeoutEntryQuery()._id.is( new ObjectId( id ) )

}
