/*
 * Builds update operators for flow-tag documents, one per field; a writer pairs one with a query,
 * as upsertOne does.
 */
package com.quamevex.valeymongo.flowtag

import com.iteration3.smile.mongo.query._

class FlowTagUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                    options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                    ps: String = "")
  extends Update[FlowTagCollectionTypes](update, options, ps) {
  /**
   * Field names mirror FlowTagQuery, so renaming a field means changing both classes.
   */
  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val key = fieldString("key", false)

  lazy val value = fieldString("value", false)
}

object FlowTagUpdate {
  def apply() = new FlowTagUpdate
}
