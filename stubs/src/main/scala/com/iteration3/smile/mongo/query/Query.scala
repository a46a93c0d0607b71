// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.mongo.query

import scala.collection.JavaConverters._

import com.iteration3.smile.{DateTime, Id, JBoolean}
import com.iteration3.smile.mongo.DocumentWrapper
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.primitive.SmileEnum
import com.mongodb.client.MongoDatabase
import org.bson.Document

/**
 * A filter built in place on `query` (each field operator changes this query and answers it as
 * CT#Query), with the sort and limit the reader applies. Generated subclasses declare the fields
 * and the terminal reads; none of the names here may be a field name. The terminal reads are
 * declared with (), so callers may write `q.find` or `q.find()` against the generated defs.
 */
abstract class Query[CT <: CollectionTypes](query: java.util.Map[String, Object], ps: String) {
  def collectionName: String

  def findOne(): Option[CT#Row]
  def find(): List[CT#Row]
  def lazyFind(): Iterator[CT#Row]
  def count(): Long
  def exists(): Boolean
  def notExists(): Boolean

  private[mongo] val sortDocument = new Document
  private[mongo] var limitCount = 0

  def filterDocument: Document = new Document(query)

  def limit(n: Int): CT#Query = { limitCount = n; self }

  /** The conditions so far become the first branch of an `$or`; each later call adds a branch. */
  def or(other: Query[CT]): CT#Query = {
    val branches = query.get("$or") match {
      case list: java.util.List[Object @unchecked] => list
      case _ =>
        val list = new java.util.ArrayList[Object]()
        list.add(filterDocument)
        query.clear()
        query.put("$or", list)
        list
    }
    branches.add(other.filterDocument)
    self
  }

  def fieldId(name: String, append: Boolean = false): IdQueryField[CT] = new IdQueryField[CT](this, fieldPath(name))
  def fieldString(name: String, append: Boolean = false): StringQueryField[CT] = new StringQueryField[CT](this, fieldPath(name))
  def fieldInt(name: String, append: Boolean = false): ValueQueryField[CT, Int] = new ValueQueryField[CT, Int](this, fieldPath(name))
  def fieldLong(name: String, append: Boolean = false): LongQueryField[CT] = new LongQueryField[CT](this, fieldPath(name))
  def fieldBoolean(name: String, append: Boolean = false): ValueQueryField[CT, Boolean] = new ValueQueryField[CT, Boolean](this, fieldPath(name))
  def fieldJBoolean(name: String, append: Boolean = false): ValueQueryField[CT, JBoolean] = new ValueQueryField[CT, JBoolean](this, fieldPath(name))
  def fieldDateTime(name: String, append: Boolean = false): ValueQueryField[CT, DateTime] = new ValueQueryField[CT, DateTime](this, fieldPath(name))
  def fieldDocument(name: String, append: Boolean = false): DocumentQueryField[CT] = new DocumentQueryField[CT](this, fieldPath(name))
  def fieldEnum[E <: SmileEnum](name: String, append: Boolean = false): EnumQueryField[CT, E] = new EnumQueryField[CT, E](this, fieldPath(name))
  def listField[T](name: String, append: Boolean = false): ListQueryField[CT, T] = new ListQueryField[CT, T](this, fieldPath(name))

  private def fieldPath(name: String): String = if (ps.isEmpty) name else ps + "." + name

  private[query] def self: CT#Query = this.asInstanceOf[CT#Query]

  /** `is` stores the plain value (an upsert copies it into the new document). */
  private[query] def equal(key: String, value: Any): CT#Query = { query.put(key, DocumentWrapper.toBson(value)); self }

  /** Operators on one key merge: `$lte` then `$gte` gives both. */
  private[query] def operator(key: String, operator: String, value: Any): CT#Query = {
    val operators = query.get(key) match {
      case document: Document => document
      case _ => val document = new Document; query.put(key, document); document
    }
    operators.put(operator, DocumentWrapper.toBson(value))
    self
  }

  private[query] def sort(key: String, direction: Int): CT#Query = { sortDocument.put(key, direction); self }
}

class QueryField[CT <: CollectionTypes](query: Query[CT], fieldKey: String) {
  def apply(): this.type = this
  def exists(): CT#Query = query.operator(fieldKey, "$exists", true)
  def notExists(): CT#Query = query.operator(fieldKey, "$exists", false)
  def asc: CT#Query = query.sort(fieldKey, 1)
  def desc: CT#Query = query.sort(fieldKey, -1)
}

class ValueQueryField[CT <: CollectionTypes, T](query: Query[CT], fieldKey: String) extends QueryField[CT](query, fieldKey) {
  def is(value: T): CT#Query = query.equal(fieldKey, value)
  def not(value: T): CT#Query = query.operator(fieldKey, "$ne", value)
  def in(values: T*): CT#Query = in(values.toList)
  def in(values: List[T]): CT#Query = query.operator(fieldKey, "$in", values)
  def notIn(values: T*): CT#Query = notIn(values.toList)
  def notIn(values: List[T]): CT#Query = query.operator(fieldKey, "$nin", values)
}

class IdQueryField[CT <: CollectionTypes](query: Query[CT], fieldKey: String) extends ValueQueryField[CT, Id](query, fieldKey)

class EnumQueryField[CT <: CollectionTypes, E <: SmileEnum](query: Query[CT], fieldKey: String) extends ValueQueryField[CT, E](query, fieldKey)

class StringQueryField[CT <: CollectionTypes](query: Query[CT], fieldKey: String) extends ValueQueryField[CT, String](query, fieldKey) {
  def distinct(db: MongoDatabase): List[String] =
    db.getCollection(query.collectionName).distinct(fieldKey, query.filterDocument, classOf[String]).into(new java.util.ArrayList[String]()).asScala.toList
}

class LongQueryField[CT <: CollectionTypes](query: Query[CT], fieldKey: String) extends ValueQueryField[CT, Long](query, fieldKey) {
  def lessOrEqual(value: Long): CT#Query = query.operator(fieldKey, "$lte", value)
  def greaterOrEqual(value: Long): CT#Query = query.operator(fieldKey, "$gte", value)
}

class DocumentQueryField[CT <: CollectionTypes](query: Query[CT], fieldKey: String) extends ValueQueryField[CT, Document](query, fieldKey) {
  /** One condition per pair on the embedded key: `data.matches("flowId" -> id)` is `{"data.flowId": id}`. */
  def matches(pairs: (String, Any)*): CT#Query = { pairs.foreach { case (name, value) => query.equal(fieldKey + "." + name, value) }; query.self }
}

class ListQueryField[CT <: CollectionTypes, T](query: Query[CT], fieldKey: String) extends QueryField[CT](query, fieldKey) {
  /** Matches when the array holds the value. */
  def contains(value: T): CT#Query = query.equal(fieldKey, value)
  def size(n: Int): CT#Query = query.operator(fieldKey, "$size", n)
}
