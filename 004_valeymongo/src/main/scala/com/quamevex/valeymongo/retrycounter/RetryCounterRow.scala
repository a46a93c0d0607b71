/*
 * Converts retry-counter documents to RetryCounterRow and back and binds the collection to its
 * reader and writer. RetryCounterCollectionTypes links row, query and update types for the generic
 * MongoReader and MongoWriter.
 */
package com.quamevex.valeymongo.retrycounter

import com.iteration3.smile.Id
import com.iteration3.smile.AbsentValue
import org.bson.Document
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * How many automatic retries of a task have fired.
 */
case class RetryCounterRow(
	_id: Id = null,
	taskId: Id = null,
	counter: Int = AbsentValue.IntAbsentValue
) extends RowObject {
	/**
	 * getInt reads the stored counter; a row built in code without one carries
	 * AbsentValue.IntAbsentValue instead of zero.
	 */
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getId("taskId"),
			wrapper.getInt("counter")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	/**
	 * Field names match RetryCounterQuery, so the counter a query matches is the one written here.
	 */
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putId("taskId", taskId)
		wrapper.putInt("counter", counter)
		
		ret
	}
}

class RetryCounterReader(db: MongoDatabase) extends MongoReader[RetryCounterCollectionTypes](db, "retry-counter") {

}

object RetryCounterReader {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): RetryCounterReader = {
		new RetryCounterReader(db)
	}
}

class RetryCounterWriter(db: MongoDatabase) extends MongoWriter[RetryCounterCollectionTypes](db, "retry-counter") {

}

object RetryCounterWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): RetryCounterWriter = {
		new RetryCounterWriter(db)
	}
}

trait RetryCounterCollectionTypes extends CollectionTypes {
	type Row = RetryCounterRow
	type Query = RetryCounterQuery
	type Update = RetryCounterUpdate
}
