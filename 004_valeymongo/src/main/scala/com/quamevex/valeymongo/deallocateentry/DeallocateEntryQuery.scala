/*
 * Filters and reads the deallocate-entry collection by flow, task or user name; conditions chain,
 * and findOne, find, lazyFind and count each go through a new DeallocateEntryReader over the
 * module database.
 */
package com.quamevex.valeymongo.deallocateentry

import com.iteration3.smile.mongo.query._

class DeallocateEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                           ps: String = "")
  extends Query[DeallocateEntryCollectionTypes](query, ps) {
  val collectionName = "deallocate-entry"

  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val taskEntry_oid = fieldId("taskEntry_oid", false)

  lazy val userName = fieldString("userName", false)

  def findOne: Option[DeallocateEntryRow] = DeallocateEntryReader().findOne(this)

  def find: List[DeallocateEntryRow] = DeallocateEntryReader().find(this)

  def lazyFind: Iterator[DeallocateEntryRow] = DeallocateEntryReader().lazyFind(this)

  def count: Long = DeallocateEntryReader().count(this)

  def exists: Boolean = count > 0

  /**
   * Negates exists, so it also costs a full count.
   */
  def notExists: Boolean = !exists
}

object DeallocateEntryQuery {
  def apply() = new DeallocateEntryQuery
}
