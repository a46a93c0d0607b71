/*
 * Builds update operators for task-tag documents, one builder per field, which a writer applies to
 * the rows its query selects.
 */
package com.quamevex.valeymongo.tasktag

import com.iteration3.smile.mongo.query._

class TaskTagUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                    options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                    ps: String = "")
  extends Update[TaskTagCollectionTypes](update, options, ps) {
  /**
   * Field names mirror TaskTagQuery, so renaming a field means changing both classes.
   */
  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val taskEntry_oid = fieldId("taskEntry_oid", false)

  lazy val key = fieldString("key", false)

  lazy val value = fieldString("value", false)
}

object TaskTagUpdate {
  def apply() = new TaskTagUpdate
}
