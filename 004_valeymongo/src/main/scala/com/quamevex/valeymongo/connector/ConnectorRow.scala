/*
 * Maps connector documents to ConnectorRow and back and binds the connector collection to its
 * reader and writer. ConnectorCollectionTypes links the row, query and update classes for the
 * generic MongoReader and MongoWriter.
 */
package com.quamevex.valeymongo.connector

import com.iteration3.smile.Id
import org.bson.Document
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * Which tasks of a flow have reached one of its outbound connectors.
 */
case class ConnectorRow(
	_id: Id = null,
	flowEntry_oid: Id = null,
	connectorName: String = null,
	taskNameList: List[String] = Nil
) extends RowObject {
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getId("flowEntry_oid"),
			wrapper.getString("connectorName"),
			wrapper.getStringList("taskNameList")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putId("flowEntry_oid", flowEntry_oid)
		wrapper.putString("connectorName", connectorName)
		// Written as one array field, the same one ConnectorUpdate's push appends to: two upserts
		// pushing a then b leave List(a, b) in a single row.
		wrapper.putStringList("taskNameList", taskNameList)
		
		ret
	}
}

/**
 * The collection name literal must equal ConnectorQuery.collectionName, or queries and rows would
 * address different collections.
 */
class ConnectorReader(db: MongoDatabase) extends MongoReader[ConnectorCollectionTypes](db, "connector") {

}

object ConnectorReader {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): ConnectorReader = {
		new ConnectorReader(db)
	}
}

class ConnectorWriter(db: MongoDatabase) extends MongoWriter[ConnectorCollectionTypes](db, "connector") {

}

object ConnectorWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): ConnectorWriter = {
		new ConnectorWriter(db)
	}
}

trait ConnectorCollectionTypes extends CollectionTypes {
	type Row = ConnectorRow
	type Query = ConnectorQuery
	type Update = ConnectorUpdate
}
