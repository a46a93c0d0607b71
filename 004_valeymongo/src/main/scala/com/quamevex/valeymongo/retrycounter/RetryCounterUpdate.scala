/*
 * Builds update operators for retry-counter documents. counter.increment(1) with upsertOne on a
 * taskId query creates the row at 1, then adds 1 per call: two calls give 2.
 */
package com.quamevex.valeymongo.retrycounter

import com.iteration3.smile.mongo.query._

class RetryCounterUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                         options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                         ps: String = "")
  extends Update[RetryCounterCollectionTypes](update, options, ps) {
  /**
   * Field names mirror RetryCounterQuery, so renaming a field means changing both classes.
   */
  lazy val _id = fieldId("_id", false)

  lazy val taskId = fieldId("taskId", false)

  lazy val counter = fieldInt("counter", false)
}

object RetryCounterUpdate {
  def apply() = new RetryCounterUpdate
}
