/*
 * Collects field changes for the same collection through typed accessors over the six keys the
 * query exposes. The update map, options and ps go to the base Update.
 */
package com.quamevex.valeymongo.tasktimeoutentry

import java.{util => ju}

import com.iteration3.smile.mongo.query._

import com.quamevex.valey.enums._

/**
 * By default the update map is a new empty LinkedHashMap and the options are a new
 * UpdateOptionsBuilder.
 */
class TaskTimeoutEntryUpdate(
  update: ju.Map[String, Object] = new ju.LinkedHashMap(),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
  ps: String = ""
) extends Update[TaskTimeoutEntryCollectionTypes]( update, options, ps ) {

  lazy val `_id` = fieldId( "_id", false )
  lazy val `flowEntry_oid` = fieldId( "flowEntry_oid", false )
  lazy val `taskEntry_oid` = fieldId( "taskEntry_oid", false )
  lazy val `fqTaskName` = fieldString( "fqTaskName", false )
  lazy val `taskState` = fieldEnum[TaskState]( "taskState", false )
  lazy val `timeout` = fieldDateTime( "timeout", false )
}

object TaskTimeoutEntryUpdate {
  def apply(): TaskTimeoutEntryUpdate = 
    new TaskTimeoutEntryUpdate()    
}
