/*
 * Converts flow-tag documents to FlowTagRow and back and binds the collection to its reader and
 * writer. FlowTagCollectionTypes links row, query and update types for the generic MongoReader and
 * MongoWriter.
 */
package com.quamevex.valeymongo.flowtag

import com.iteration3.smile.Id
import org.bson.Document
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * One key/value tag of a flow; a key holds one row per value.
 */
case class FlowTagRow(
	_id: Id = null,
	flowEntry_oid: Id = null,
	key: String = null,
	value: String = null
) extends RowObject {
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getId("flowEntry_oid"),
			wrapper.getString("key"),
			wrapper.getString("value")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	/**
	 * A key with two values gives two separate documents, so removing by flow and key deletes
	 * both, as the tests show.
	 */
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putId("flowEntry_oid", flowEntry_oid)
		wrapper.putString("key", key)
		wrapper.putString("value", value)
		
		ret
	}
}

class FlowTagReader(db: MongoDatabase) extends MongoReader[FlowTagCollectionTypes](db, "flow-tag") {

}

object FlowTagReader {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): FlowTagReader = {
		new FlowTagReader(db)
	}
}

class FlowTagWriter(db: MongoDatabase) extends MongoWriter[FlowTagCollectionTypes](db, "flow-tag") {

}

object FlowTagWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): FlowTagWriter = {
		new FlowTagWriter(db)
	}
}

trait FlowTagCollectionTypes extends CollectionTypes {
	type Row = FlowTagRow
	type Query = FlowTagQuery
	type Update = FlowTagUpdate
}
