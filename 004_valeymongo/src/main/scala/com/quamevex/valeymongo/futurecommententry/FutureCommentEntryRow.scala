package com.quamevex.valeymongo.futurecommententry

import org.bson.Document
import com.iteration3.smile.Id
import com.iteration3.smile.mongo.reader.RowObject
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.MongoWriter
import com.mongodb.client.MongoDatabase
import com.iteration3.smile.mongo.DocumentWrapper
import org.bson.types.ObjectId
import com.quamevex.valeymongo.ValeyMongoGateway

/**
 * Every field defaults to null, so FutureCommentEntryRow() is an empty row; toString checks each
 * field for null.
 */
case class FutureCommentEntryRow(_id: Id = null,
					flowId: Id = null,
					taskName: String = null,
					userName: String = null,
					comment: String = null
					) extends RowObject
{	
	def this(wrapper: DocumentWrapper) =
	{
		this (
			_id = wrapper.getId("_id"),
			flowId = wrapper.getId("flowId"),
			taskName = wrapper.getString("taskName"),
			userName = wrapper.getString("userName"),
			comment = wrapper.getString("comment")
			)
	}
	
	def this(document: Document) =
	{
		this (new DocumentWrapper(document))
	}
	

	/**
	 * Fills a fresh Document through a DocumentWrapper and returns the Document itself, not the
	 * wrapper.
	 */
	def toDocument: Document =
	{
		val ret = new Document()
		val wrapper = new DocumentWrapper(ret)
		wrapper.putId("_id", _id)
		wrapper.putId("flowId", flowId)
		wrapper.putString("taskName", taskName)
		wrapper.putString("userName", userName)
		wrapper.putString("comment", comment)
		ret
	}
	
	/**
	 * An unset field prints as name=null, e.g.
	 * FutureCommentEntryRow(_id=null,flowId=null,taskName=null,userName=null,comment=null).
	 */
	override def toString(): String =
	{
		new StringBuilder().append("FutureCommentEntryRow(").
			append(if (_id == null) "_id=null" else "_id=" + _id.toString).append(",").
			append(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString).append(",").
			append(if (taskName == null) "taskName=null" else "taskName=" + taskName.toString).append(",").
			append(if (userName == null) "userName=null" else "userName=" + userName.toString).append(",").
			append(if (comment == null) "comment=null" else "comment=" + comment.toString).append(")").
			toString
	}
}

object FutureCommentEntryRow
{
}

class FutureCommentEntryReader(db: MongoDatabase) extends MongoReader[FutureCommentEntryCollectionTypes](db, "future-comment-entry")

object FutureCommentEntryReader
{
	/**
	 * Because of the default argument, FutureCommentEntryReader() uses the gateway database.
	 */
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): FutureCommentEntryReader = new FutureCommentEntryReader(db)
}

class FutureCommentEntryWriter(db: MongoDatabase) extends MongoWriter[FutureCommentEntryCollectionTypes](db, "future-comment-entry")
{
	/**
	 * Passes a query with no conditions set.
	 */
	def remove(): Unit = remove(FutureCommentEntryQuery())
	/**
	 * Like findById(String), this throws for a string that is not a valid ObjectId.
	 */
	def removeById(id: String): Unit = remove(FutureCommentEntryQuery()._id.is(new ObjectId(id)))
	def removeById(id: Id): Unit = remove(FutureCommentEntryQuery()._id.is(id))
}

object FutureCommentEntryWriter
{
	def apply(db: MongoDatabase = ValeyMongoGateway.getDb): FutureCommentEntryWriter = new FutureCommentEntryWriter(db)
}

trait FutureCommentEntryCollectionTypes extends CollectionTypes
{
	type Row = FutureCommentEntryRow
	type Query = FutureCommentEntryQuery
	type Update = FutureCommentEntryUpdate
}
