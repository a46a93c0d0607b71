package com.quamevex.valeymongo

import com.mongodb.client.{MongoClient, MongoClients, MongoDatabase}

/**
 * The module's database, from the ValeyMongo settings `uri` and `database`. It is created on the
 * first call and kept until ValeyMongoLifeCycle stops the module.
 */
object ValeyMongoGateway {
  private var client: MongoClient = null
  private var db: MongoDatabase = null

  def getDb(): MongoDatabase = synchronized {
    if (db == null) {
      client = MongoClients.create(ValeyMongoObject.conf.getString("uri").getOrElse("mongodb://localhost:27017"))
      db = client.getDatabase(ValeyMongoObject.conf.getString("database").getOrElse("valey"))
    }
    db
  }

  def close(): Unit = synchronized {
    if (client != null) client.close()
    client = null
    db = null
  }
}
