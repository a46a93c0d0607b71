/*
 * Builds updates for the condition collection, with the same field names as ConditionQuery, for
 * the shared Update machinery.
 */
package com.quamevex.valeymongo.condition

import com.iteration3.smile.mongo.query._

/**
 * Each instance built with defaults gets its own empty map and options builder.
 */
class ConditionUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                      options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                      ps: String = "")
  extends Update[ConditionCollectionTypes](update, options, ps) {
  lazy val _id = fieldId("_id", false)

  lazy val flowId = fieldId("flowId", false)

  lazy val conditionNameSet = listField[String]("conditionNameSet", false)

  lazy val activeTaskNameSet = listField[String]("activeTaskNameSet", false)

  lazy val completedTaskNameSet = listField[String]("completedTaskNameSet", false)
}

object ConditionUpdate {
  def apply() = new ConditionUpdate
}
