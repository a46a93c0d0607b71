/*
 * Builds an update for the future comment entry collection, offering its five stored fields as
 * field handles over the map and options builder passed to Update.
 */
package com.quamevex.valeymongo.futurecommententry

import java.util

import com.iteration3.smile.mongo.query._

/**
 * Default arguments are evaluated on each construction, so every instance without arguments gets
 * its own empty insertion-ordered map.
 */
class FutureCommentEntryUpdate (
                         update: util.Map[String, Object] = new util.LinkedHashMap[String, AnyRef](),
                         options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                         ps: String = ""
                         )
 
  extends Update[FutureCommentEntryCollectionTypes](update, options, ps) {

  /**
   * Lazy, so each field handle is created only on first access.
   */
  lazy val _id = fieldId("_id", append = false)
  lazy val flowId = fieldId("flowId", append = false)
  lazy val taskName = fieldString("taskName", append = false)
  lazy val userName = fieldString("userName", append = false)
  lazy val comment = fieldString("comment", append = false)

}

object FutureCommentEntryUpdate {
  def apply(): FutureCommentEntryUpdate = new FutureCommentEntryUpdate()
}
