/*
 * Filters and reads the backlog-event-entry collection: each lazy field val gives a condition
 * builder on that document field, and findOne, find, lazyFind and count hand the query to a new
 * BacklogEventEntryReader over the module database.
 */
package com.quamevex.valeymongo.backlogevententry

import com.iteration3.smile.mongo.query._

class BacklogEventEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                             ps: String = "")
  extends Query[BacklogEventEntryCollectionTypes](query, ps) {
  val collectionName = "backlog-event-entry"

  lazy val _id = fieldId("_id", false)

  lazy val etype = fieldString("etype", false)

  lazy val payload = fieldDocument("payload", false)

  def findOne: Option[BacklogEventEntryRow] = BacklogEventEntryReader().findOne(this)

  def find: List[BacklogEventEntryRow] = BacklogEventEntryReader().find(this)

  def lazyFind: Iterator[BacklogEventEntryRow] = BacklogEventEntryReader().lazyFind(this)

  def count: Long = BacklogEventEntryReader().count(this)

  /**
   * Counts every match rather than stopping at the first.
   */
  def exists: Boolean = count > 0

  def notExists: Boolean = !exists
}

object BacklogEventEntryQuery {
  def apply() = new BacklogEventEntryQuery
}
