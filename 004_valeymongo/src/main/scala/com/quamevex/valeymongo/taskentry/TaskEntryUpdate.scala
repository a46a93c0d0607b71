/*
 * Builds typed update requests for task entry documents. The class passes a map of field changes,
 * an options builder and a string `ps` to the generic `Update` base, which is parameterised by
 * `TaskEntryCollectionTypes`. Each lazy val declares one document field by name and value kind.
 * The companion gives a no-argument entry point.
 */
package com.quamevex.valeymongo.taskentry

import java.util._

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums._

object TaskEntryUpdate {
  /**
   * Uses every constructor default, so each call starts from a new, empty change map.
   */
  def apply() = new TaskEntryUpdate
}

class TaskEntryUpdate(
    update: Map[String, Object] = new LinkedHashMap,
    options: UpdateOptionsBuilder = new UpdateOptionsBuilder,
    ps: String = "")
    extends Update[TaskEntryCollectionTypes](update, options, ps) {

  /**
   * Lazy, so each field helper is created only on first access.
   */
  lazy val _id = fieldId("_id", false)
  lazy val fqFlowName = fieldString("fqFlowName", false)
  lazy val taskName = fieldString("taskName", false)
  lazy val fqTaskName = fieldString("fqTaskName", false)
  lazy val taskType = fieldString("taskType", false)
  lazy val priority = fieldInt("priority", false)
  /**
   * The type parameter ties this field to `TaskState` values.
   */
  lazy val state = fieldEnum[TaskState]("state", false)
  lazy val inputData = fieldDocument("inputData", false)
  lazy val outputData = fieldDocument("outputData", false)
  lazy val suspended = fieldJBoolean("suspended", false)
  lazy val assignedUserName = fieldString("assignedUserName", false)
  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)
  lazy val rootFlowId = fieldId("rootFlowId", false)
  lazy val teamCode = fieldString("teamCode", false)
  lazy val parentTaskEntry_oid = fieldId("parentTaskEntry_oid", false)
  lazy val creationTime = fieldDateTime("creationTime", false)
  lazy val source = fieldString("source", false)
}
