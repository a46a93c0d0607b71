/*
 * Collects update operators for deallocate-entry documents, one builder per field, which a writer
 * applies to the rows its query selects, as upsertOne does.
 */
package com.quamevex.valeymongo.deallocateentry

import com.iteration3.smile.mongo.query._

class DeallocateEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                            options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                            ps: String = "")
  extends Update[DeallocateEntryCollectionTypes](update, options, ps) {
  /**
   * Field names mirror DeallocateEntryQuery, so renaming a field means changing both classes.
   */
  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val taskEntry_oid = fieldId("taskEntry_oid", false)

  lazy val userName = fieldString("userName", false)
}

object DeallocateEntryUpdate {
  def apply() = new DeallocateEntryUpdate
}
