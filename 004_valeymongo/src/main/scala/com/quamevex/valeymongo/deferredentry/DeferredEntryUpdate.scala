/*
 * Builds modifications for the same deferred-entry fields as the query class. The update map,
 * UpdateOptionsBuilder and ps are handed to the base Update, which supplies the field helpers.
 */
package com.quamevex.valeymongo.deferredentry

import com.iteration3.smile.mongo.query._

/**
 * Scala evaluates default arguments on each call, so every instance gets its own map and options
 * builder.
 */
class DeferredEntryUpdate (update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
	options : UpdateOptionsBuilder = new UpdateOptionsBuilder(),
	ps: String = "")
extends Update[DeferredEntryCollectionTypes](update, options, ps) {

	lazy val _id = { super.fieldId("_id", false) }
	lazy val flowId = { super.fieldId("flowId", false) }
	lazy val taskId = { super.fieldId("taskId", false) }
	lazy val fqTaskName = { super.fieldString("fqTaskName", false) }
	lazy val counter = { super.fieldInt("counter", false) }
	lazy val checkAgain = { super.fieldJBoolean("checkAgain", false) }
	lazy val timestamp = { super.fieldDateTime("timestamp", false) }

}

object DeferredEntryUpdate {
	def apply() = new DeferredEntryUpdate()

}
