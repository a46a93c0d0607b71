// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.mongo.reader

import com.mongodb.client.MongoDatabase
import com.mongodb.client.model.{Filters, ReplaceOptions}

/** Writes rows of one collection; removes and updates act on every row or the first row the query matches. */
class MongoWriter[CT <: CollectionTypes](db: MongoDatabase, collectionName: String) {
  def insert(row: CT#Row): Unit = collection.insertOne(row.toDocument)

  /** Inserts a row without `_id` (Mongo makes one), else replaces or inserts the row with that `_id`. */
  def save(row: CT#Row): Unit = {
    val document = row.toDocument
    val id = document.get("_id")
    if (id == null) collection.insertOne(document)
    else collection.replaceOne(Filters.eq("_id", id), document, new ReplaceOptions().upsert(true))
  }

  def remove(q: CT#Query): Unit = collection.deleteMany(q.filterDocument)

  /** A query that matches nothing leaves the collection unchanged. */
  def updateOne(q: CT#Query, u: CT#Update): Unit = collection.updateOne(q.filterDocument, u.updateDocument, u.updateOptions)

  /** With no match, inserts the query's equality conditions with the update applied. */
  def upsertOne(q: CT#Query, u: CT#Update): Unit = collection.updateOne(q.filterDocument, u.updateDocument, u.updateOptions.upsert(true))

  private def collection = db.getCollection(collectionName)
}
