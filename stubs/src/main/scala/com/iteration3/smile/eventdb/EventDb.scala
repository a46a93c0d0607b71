// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.eventdb

import com.iteration3.Smile
import com.mongodb.client.{MongoClient, MongoClients, MongoDatabase}
import scala.collection.concurrent.TrieMap

/**
 * The MongoDB database of the event store, from the settings `smile.eventdb.uri` (default
 * `mongodb://localhost:27017`) and `smile.eventdb.database` (default `eventdb`) of the config handed to
 * Smile.init. One client is kept per uri.
 */
object EventDb {
  private val clientByUri = TrieMap[String, MongoClient]()

  def database: MongoDatabase = {
    val uri = Smile.conf.getString("smile.eventdb.uri").getOrElse("mongodb://localhost:27017")
    clientByUri.getOrElseUpdate(uri, MongoClients.create(uri)).getDatabase(Smile.conf.getString("smile.eventdb.database").getOrElse("eventdb"))
  }
}
