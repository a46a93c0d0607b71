/*
 * Collects update operators for backlog-event-entry documents, one builder per field; a writer's
 * upsertOne takes such an update together with a query that picks the rows.
 */
package com.quamevex.valeymongo.backlogevententry

import com.iteration3.smile.mongo.query._

class BacklogEventEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                              options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                              ps: String = "")
  extends Update[BacklogEventEntryCollectionTypes](update, options, ps) {
  /**
   * Field names mirror BacklogEventEntryQuery, so renaming a field means changing both classes.
   */
  lazy val _id = fieldId("_id", false)

  lazy val etype = fieldString("etype", false)

  lazy val payload = fieldDocument("payload", false)
}

object BacklogEventEntryUpdate {
  def apply() = new BacklogEventEntryUpdate
}
