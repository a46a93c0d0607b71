/*
 * Defines a typed update builder for task-stalled records. It passes the update map, options and
 * the ps string to the generic Update base, and adds lazy field handles named after the stored
 * keys. The companion apply builds one with all defaults.
 */
package com.quamevex.valeymongo.taskstalled

import com.iteration3.smile.mongo.query.Update
import java.util.LinkedHashMap
import com.iteration3.smile.mongo.query.UpdateOptionsBuilder

// update class
class TaskStalledUpdate(update:java.util.Map[java.lang.String,Object] = new LinkedHashMap[java.lang.String,Object](),options:UpdateOptionsBuilder = new UpdateOptionsBuilder(),ps:String = "") 
	extends Update[TaskStalledCollectionTypes](update, options, ps) {
  /**
   * Each handle is created on first access and passes the literal key that the stored document
   * uses, so renaming a key here changes which document field the update targets.
   */
  lazy val _id = this.fieldId("_id", false)
  lazy val fqFlowName = this.fieldString("fqFlowName", false)
  lazy val taskName = this.fieldString("taskName", false)
  lazy val netName = this.fieldString("netName", false)
  lazy val stalledAt = this.fieldDateTime("stalledAt", false)
}

object TaskStalledUpdate {
  def apply():TaskStalledUpdate = {
    new TaskStalledUpdate()
  }
}
