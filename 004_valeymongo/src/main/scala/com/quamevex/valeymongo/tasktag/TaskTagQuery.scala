/*
 * Filters and reads the task-tag collection by flow, task, key or value; conditions chain, and
 * findOne, find, lazyFind and count each use a new TaskTagReader over the module database.
 */
package com.quamevex.valeymongo.tasktag

import com.iteration3.smile.mongo.query._

class TaskTagQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                   ps: String = "")
  extends Query[TaskTagCollectionTypes](query, ps) {
  val collectionName = "task-tag"

  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val taskEntry_oid = fieldId("taskEntry_oid", false)

  lazy val key = fieldString("key", false)

  lazy val value = fieldString("value", false)

  def findOne: Option[TaskTagRow] = TaskTagReader().findOne(this)

  def find: List[TaskTagRow] = TaskTagReader().find(this)

  def lazyFind: Iterator[TaskTagRow] = TaskTagReader().lazyFind(this)

  def count: Long = TaskTagReader().count(this)

  /**
   * Counts every match first.
   */
  def exists: Boolean = count > 0

  def notExists: Boolean = !exists
}

object TaskTagQuery {
  def apply() = new TaskTagQuery
}
