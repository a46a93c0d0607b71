/*
 * Builds filters on the task-entry collection and runs them through TaskEntryReader. A caller
 * creates a query, usually through the companion object, narrows it with the lazily created field
 * accessors such as _id.is(...), then ends with findOne, find, lazyFind, count or exists. Each of
 * these comes in two forms: one takes an explicit MongoDatabase, and the other fetches one from
 * ValeyMongoGateway.getDb() on every call. The IdOnly variants return TaskEntryRowIdOnly objects
 * instead of full rows. The companion object adds shortcuts keyed on a single id.
 */
package com.quamevex.valeymongo.taskentry

import com.mongodb.client._

import com.iteration3.smile.Id
import com.iteration3.smile.mongo.query.Query

import com.quamevex.valeymongo.ValeyMongoGateway

import com.quamevex.valey.enums._
import org.bson.types.ObjectId

/**
 * The query map and the ps string go straight to the Query base class. The default map is an empty
 * LinkedHashMap, which keeps its keys in insertion order.
 */
class TaskEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "") extends Query[TaskEntryCollectionTypes](query, ps) {

    def findOne(db: MongoDatabase): Option[TaskEntryRow] = TaskEntryReader(db).findOne(this)
    def findOne: Option[TaskEntryRow] = TaskEntryReader(ValeyMongoGateway.getDb()).findOne(this)
    def find(db: MongoDatabase): List[TaskEntryRow] = TaskEntryReader(db).find(this)
    def find: List[TaskEntryRow] = TaskEntryReader(ValeyMongoGateway.getDb()).find(this)
    def lazyFind(db: MongoDatabase): Iterator[TaskEntryRow] = TaskEntryReader(db).lazyFind(this)
    def lazyFind: Iterator[TaskEntryRow] = TaskEntryReader(ValeyMongoGateway.getDb()).lazyFind(this)
    def count(db: MongoDatabase): Long = TaskEntryReader(db).count(this)
    def count: Long = TaskEntryReader(ValeyMongoGateway.getDb()).count(this)
    /**
     * Existence comes from running a count and testing for more than zero, so each exists or
     * notExists call costs a count over every matching document.
     */
    def exists(db: MongoDatabase): Boolean = count(db) > 0
    def exists: Boolean = count > 0
    def notExists(db: MongoDatabase): Boolean = !exists(db)
    def notExists: Boolean = !exists

    /**
     * These pass the field name "_id" to the reader's DTO methods and map each result to
     * TaskEntryRowIdOnly.
     */
    def findOneIdOnly(db: MongoDatabase): Option[TaskEntryRowIdOnly] = TaskEntryReader(db).findOneDTO[TaskEntryRowIdOnly](this, "_id")
    def findOneIdOnly: Option[TaskEntryRowIdOnly] = TaskEntryReader(ValeyMongoGateway.getDb()).findOneDTO[TaskEntryRowIdOnly](this, "_id")
    def findIdOnly(db: MongoDatabase): List[TaskEntryRowIdOnly] = TaskEntryReader(db).findDTO[TaskEntryRowIdOnly](this, "_id")
    def findIdOnly: List[TaskEntryRowIdOnly] = TaskEntryReader(ValeyMongoGateway.getDb()).findDTO[TaskEntryRowIdOnly](this, "_id")
    def lazyFindIdOnly(db: MongoDatabase): Iterator[TaskEntryRowIdOnly] = TaskEntryReader(db).lazyFindDTO[TaskEntryRowIdOnly](this, "_id")
    def lazyFindIdOnly: Iterator[TaskEntryRowIdOnly] = TaskEntryReader(ValeyMongoGateway.getDb()).lazyFindDTO[TaskEntryRowIdOnly](this, "_id")
    
    override val collectionName: String = "task-entry"

    /**
     * Each field accessor is a lazy val, so it is built only on first use, and a query that
     * touches one field creates only that one accessor.
     */
    lazy val _id = fieldId("_id", false)
    lazy val fqFlowName = fieldString("fqFlowName", false)
    lazy val taskName = fieldString("taskName", false)
    lazy val fqTaskName = fieldString("fqTaskName", false)
    lazy val taskType = fieldString("taskType", false)
    lazy val priority = fieldInt("priority", false)
    lazy val state = fieldEnum[TaskState]("state", false)
    lazy val inputData = fieldDocument("inputData", false)
    lazy val outputData = fieldDocument("outputData", false)
    lazy val suspended = fieldJBoolean("suspended", false)
    lazy val assignedUserName = fieldString("assignedUserName", false)
    lazy val flowEntry_oid = fieldId("flowEntry_oid", false)
    lazy val rootFlowId = fieldId("rootFlowId", false)
    lazy val teamCode = fieldString("teamCode", false)
    lazy val parentTaskEntry_oid = fieldId("parentTaskEntry_oid", false)
    lazy val creationTime = fieldDateTime("creationTime", false)
    lazy val source = fieldString("source", false)

}

object TaskEntryQuery {
    def apply() = new TaskEntryQuery()
    def findById(id: Id) = new TaskEntryQuery()._id.is(id).findOne
    def findById(id: Id, db: MongoDatabase) = new TaskEntryQuery()._id.is(id).findOne(db)
    def idExists(id: Id) = new TaskEntryQuery()._id.is(id).exists
    def idExists(id: Id, db: MongoDatabase) = new TaskEntryQuery()._id.is(id).exists(db)
    def withId(id: Id) = new TaskEntryQuery()._id.is(id)
    /**
     * The String overloads convert the id with new ObjectId(id), which throws
     * IllegalArgumentException for a string that is not a valid ObjectId hex form, before any
     * database call.
     */
    def findById(id: String): Option[TaskEntryRow] = findById(new ObjectId(id))
    def findById(id: String, db: MongoDatabase): Option[TaskEntryRow] = findById(new ObjectId(id), db)
    def idExists(id: String): Boolean = idExists(new ObjectId(id))
    def idExists(id: String, db: MongoDatabase): Boolean = idExists(new ObjectId(id), db)
    def withId(id: String) = new TaskEntryQuery()._id.is(new ObjectId(id))
    
}
