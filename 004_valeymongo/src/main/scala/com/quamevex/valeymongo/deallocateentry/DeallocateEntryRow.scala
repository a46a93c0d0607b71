/*
 * Converts deallocate-entry documents to DeallocateEntryRow and back, and binds that collection to
 * a reader and a writer whose companions default to the module database.
 * DeallocateEntryCollectionTypes links row, query and update types for the generic MongoReader and
 * MongoWriter.
 */
package com.quamevex.valeymongo.deallocateentry

import com.iteration3.smile.Id
import org.bson.Document
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * A user handed a task back; allocation skips that user for the task.
 */
case class DeallocateEntryRow(
	_id: Id = null,
	flowEntry_oid: Id = null,
	taskEntry_oid: Id = null,
	userName: String = null
) extends RowObject {
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getId("flowEntry_oid"),
			wrapper.getId("taskEntry_oid"),
			wrapper.getString("userName")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	/**
	 * Builds a fresh Document under the field names DeallocateEntryQuery filters on.
	 */
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putId("flowEntry_oid", flowEntry_oid)
		wrapper.putId("taskEntry_oid", taskEntry_oid)
		wrapper.putString("userName", userName)
		
		ret
	}
}

class DeallocateEntryReader(db: MongoDatabase) extends MongoReader[DeallocateEntryCollectionTypes](db, "deallocate-entry") {

}

object DeallocateEntryReader {
	/**
	 * Evaluated per call, so the first use opens the connection through ValeyMongoGateway.
	 */
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): DeallocateEntryReader = {
		new DeallocateEntryReader(db)
	}
}

class DeallocateEntryWriter(db: MongoDatabase) extends MongoWriter[DeallocateEntryCollectionTypes](db, "deallocate-entry") {

}

object DeallocateEntryWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): DeallocateEntryWriter = {
		new DeallocateEntryWriter(db)
	}
}

trait DeallocateEntryCollectionTypes extends CollectionTypes {
	type Row = DeallocateEntryRow
	type Query = DeallocateEntryQuery
	type Update = DeallocateEntryUpdate
}
