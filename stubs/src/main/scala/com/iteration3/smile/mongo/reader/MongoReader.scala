// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.mongo.reader

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

import com.mongodb.client.{FindIterable, MongoDatabase}
import com.mongodb.client.model.Projections
import org.bson.Document

/** A stored row: generated rows also have a `(document: Document)` constructor, which the reader uses. */
trait RowObject {
  def toDocument: Document
}

trait CollectionTypes {
  type Row <: RowObject
  type Query <: com.iteration3.smile.mongo.query.Query[_]
  type Update <: com.iteration3.smile.mongo.query.Update[_]
}

/** Reads rows of one collection with a query's filter, sort and limit. */
class MongoReader[CT <: CollectionTypes](val db: MongoDatabase, val collectionName: String)(implicit rowTag: ClassTag[CT#Row]) {
  def findOne(q: CT#Query): Option[CT#Row] = findOneDTO[CT#Row](q)
  def find(q: CT#Query): List[CT#Row] = findDTO[CT#Row](q)
  def lazyFind(q: CT#Query): Iterator[CT#Row] = lazyFindDTO[CT#Row](q)
  def count(q: CT#Query): Long = db.getCollection(collectionName).countDocuments(q.filterDocument)

  /** `T` is built through its `(document: Document)` constructor from the listed fields only (all when none). */
  def findOneDTO[T: ClassTag](q: CT#Query, fields: String*): Option[T] = Option(cursor(q, fields).first()).map(build[T])
  def findDTO[T: ClassTag](q: CT#Query, fields: String*): List[T] = lazyFindDTO[T](q, fields: _*).toList
  def lazyFindDTO[T: ClassTag](q: CT#Query, fields: String*): Iterator[T] = cursor(q, fields).iterator().asScala.map(build[T])

  private def cursor(q: CT#Query, fields: Seq[String]): FindIterable[Document] = {
    val found = db.getCollection(collectionName).find(q.filterDocument).sort(q.sortDocument).limit(q.limitCount)
    if (fields.isEmpty) found else found.projection(Projections.include(fields: _*))
  }

  private def build[T](document: Document)(implicit tag: ClassTag[T]): T =
    tag.runtimeClass.getConstructor(classOf[Document]).newInstance(document).asInstanceOf[T]
}
