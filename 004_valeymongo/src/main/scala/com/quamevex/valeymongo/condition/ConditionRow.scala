/*
 * Turns a condition row with an id, a flow id and three string lists to and from a BSON Document.
 * It also provides a reader and a writer bound to the "condition" collection.
 * ConditionCollectionTypes links the row, query and update types that MongoReader and MongoWriter
 * are parameterized over.
 */
package com.quamevex.valeymongo.condition

import com.iteration3.smile.Id
import org.bson.Document
import org.bson.types.ObjectId
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.mongo.DocumentWrapper
import com.mongodb.client.MongoDatabase
import com.quamevex.valeymongo.ValeyMongoGateway

case class ConditionRow(
	_id: Id = null,
	flowId: Id = null,
	conditionNameSet: List[String] = Nil,
	activeTaskNameSet: List[String] = Nil,
	completedTaskNameSet: List[String] = Nil
) extends RowObject {
	def this(wrapper: DocumentWrapper) {
		this(
			wrapper.getId("_id"),
			wrapper.getId("flowId"),
			wrapper.getStringList("conditionNameSet"),
			wrapper.getStringList("activeTaskNameSet"),
			wrapper.getStringList("completedTaskNameSet")
		)
	}
	
	def this(document: Document) {
		this(new DocumentWrapper(document))
	}
	
	override def toDocument: Document = {
		val ret = new Document
		val wrapper = new DocumentWrapper(ret)
		
		wrapper.putId("_id", _id)
		wrapper.putId("flowId", flowId)
		wrapper.putStringList("conditionNameSet", conditionNameSet)
		wrapper.putStringList("activeTaskNameSet", activeTaskNameSet)
		wrapper.putStringList("completedTaskNameSet", completedTaskNameSet)
		
		ret
	}
	
	/**
	 * Prints a null field as name=null rather than calling toString on it, which would throw.
	 */
	override def toString() = 
		"ConditionRow(" + 
			(if (_id == null) "_id=null" else ("_id=" + _id.toString())) + "," + 
			(if (flowId == null) "flowId=null" else ("flowId=" + flowId.toString())) + "," + 
			(if (conditionNameSet == null) "conditionNameSet=null" else ("conditionNameSet=" + conditionNameSet.toString())) + "," + 
			(if (activeTaskNameSet == null) "activeTaskNameSet=null" else ("activeTaskNameSet=" + activeTaskNameSet.toString())) + "," + 
			(if (completedTaskNameSet == null) "completedTaskNameSet=null" else ("completedTaskNameSet=" + completedTaskNameSet.toString())) + 
		")"	
}

object ConditionRow {
}

class ConditionReader(db: MongoDatabase) extends MongoReader[ConditionCollectionTypes](db, "condition") {

}

object ConditionReader {
	/**
	 * The default argument calls ValeyMongoGateway.getDb each time apply is called without db.
	 */
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): ConditionReader = {
		new ConditionReader(db)
	}
}

class ConditionWriter(db: MongoDatabase) extends MongoWriter[ConditionCollectionTypes](db, "condition") {

	def remove() {
		// Passes a ConditionQuery with no criteria set.
		remove(ConditionQuery())
	}
	
	def removeById(id: String) {
		// The string must be a valid hex ObjectId, or the ObjectId constructor throws
		// IllegalArgumentException before anything is removed.
		remove(ConditionQuery()._id is new ObjectId(id))
	}
	
	def removeById(id: Id) {
		remove(ConditionQuery()._id is id)
	}

}

object ConditionWriter {
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): ConditionWriter = {
		new ConditionWriter(db)
	}
}

/**
 * Supplies the concrete types that make the reader and writer work with ConditionRow,
 * ConditionQuery and ConditionUpdate.
 */
trait ConditionCollectionTypes extends CollectionTypes {
	type Row = ConditionRow
	type Query = ConditionQuery
	type Update = ConditionUpdate
}
