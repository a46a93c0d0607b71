/*
 * Converts task-tag documents to TaskTagRow and back and binds the collection to its reader and
 * writer. TaskTagCollectionTypes links row, query and update types for the generic MongoReader and
 * MongoWriter.
 */
package com.quamevex.valeymongo.tasktag

import com.iteration3.smile.Id
import org.bson.Document
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * One key/value tag of a task; a key holds one row per value.
 */
case class TaskTagRow(
	_id: Id = null,
	flowEntry_oid: Id = null,
	taskEntry_oid: Id = null,
	key: String = null,
	value: String = null
) extends RowObject {
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getId("flowEntry_oid"),
			wrapper.getId("taskEntry_oid"),
			wrapper.getString("key"),
			wrapper.getString("value")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	/**
	 * Each tag value is its own document, so one key with two values is two rows.
	 */
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putId("flowEntry_oid", flowEntry_oid)
		wrapper.putId("taskEntry_oid", taskEntry_oid)
		wrapper.putString("key", key)
		wrapper.putString("value", value)
		
		ret
	}
}

class TaskTagReader(db: MongoDatabase) extends MongoReader[TaskTagCollectionTypes](db, "task-tag") {

}

object TaskTagReader {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): TaskTagReader = {
		new TaskTagReader(db)
	}
}

class TaskTagWriter(db: MongoDatabase) extends MongoWriter[TaskTagCollectionTypes](db, "task-tag") {

}

object TaskTagWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): TaskTagWriter = {
		new TaskTagWriter(db)
	}
}

trait TaskTagCollectionTypes extends CollectionTypes {
	type Row = TaskTagRow
	type Query = TaskTagQuery
	type Update = TaskTagUpdate
}
