/*
 * Converts backlog-event-entry documents to rows and back and binds that collection to a reader
 * and a writer whose companions default to the module database. BacklogEventEntryCollectionTypes
 * ties the row, query and update classes together so the generic MongoReader and MongoWriter
 * accept and return them.
 */
package com.quamevex.valeymongo.backlogevententry

import com.iteration3.smile.Id
import org.bson.Document
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * A stream event that arrived during shutdown, kept to be replayed at the next start.
 */
case class BacklogEventEntryRow(
	_id: Id = null,
	etype: String = null,
	payload: Document = null
) extends RowObject {
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getString("etype"),
			wrapper.getDocument("payload")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putString("etype", etype)
		wrapper.putDocument("payload", payload)
		
		ret
	}
}

class BacklogEventEntryReader(db: MongoDatabase) extends MongoReader[BacklogEventEntryCollectionTypes](db, "backlog-event-entry") {

}

object BacklogEventEntryReader {
	/**
	 * The default is evaluated on each call, so the first reader or writer created opens the
	 * connection through ValeyMongoGateway.
	 */
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): BacklogEventEntryReader = {
		new BacklogEventEntryReader(db)
	}
}

class BacklogEventEntryWriter(db: MongoDatabase) extends MongoWriter[BacklogEventEntryCollectionTypes](db, "backlog-event-entry") {

	/**
	 * MongoDB keeps _id unique, so at most one row is removed.
	 */
	def removeById(id: Id) {
		remove(BacklogEventEntryQuery()._id is id)
	}

}

object BacklogEventEntryWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): BacklogEventEntryWriter = {
		new BacklogEventEntryWriter(db)
	}
}

trait BacklogEventEntryCollectionTypes extends CollectionTypes {
	type Row = BacklogEventEntryRow
	type Query = BacklogEventEntryQuery
	type Update = BacklogEventEntryUpdate
}
