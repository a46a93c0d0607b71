/*
 * Filters and reads the retry-counter collection by task id or counter; conditions chain, and each
 * terminal method uses a new RetryCounterReader over the module database.
 */
package com.quamevex.valeymongo.retrycounter

import com.iteration3.smile.mongo.query._

class RetryCounterQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                        ps: String = "")
  extends Query[RetryCounterCollectionTypes](query, ps) {
  val collectionName = "retry-counter"

  lazy val _id = fieldId("_id", false)

  lazy val taskId = fieldId("taskId", false)

  lazy val counter = fieldInt("counter", false)

  def findOne: Option[RetryCounterRow] = RetryCounterReader().findOne(this)

  def find: List[RetryCounterRow] = RetryCounterReader().find(this)

  def lazyFind: Iterator[RetryCounterRow] = RetryCounterReader().lazyFind(this)

  def count: Long = RetryCounterReader().count(this)

  /**
   * Built on a full count of matches.
   */
  def exists: Boolean = count > 0

  def notExists: Boolean = !exists
}

object RetryCounterQuery {
  def apply() = new RetryCounterQuery
}
