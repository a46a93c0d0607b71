/*
 * Filters and reads the flow-tag collection by flow, key or value; conditions chain, and each
 * terminal method uses a new FlowTagReader over the module database.
 */
package com.quamevex.valeymongo.flowtag

import com.iteration3.smile.mongo.query._

class FlowTagQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                   ps: String = "")
  extends Query[FlowTagCollectionTypes](query, ps) {
  val collectionName = "flow-tag"

  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val key = fieldString("key", false)

  lazy val value = fieldString("value", false)

  def findOne: Option[FlowTagRow] = FlowTagReader().findOne(this)

  def find: List[FlowTagRow] = FlowTagReader().find(this)

  def lazyFind: Iterator[FlowTagRow] = FlowTagReader().lazyFind(this)

  def count: Long = FlowTagReader().count(this)

  /**
   * exists counts all matches first.
   */
  def exists: Boolean = count > 0

  def notExists: Boolean = !exists
}

object FlowTagQuery {
  def apply() = new FlowTagQuery
}
