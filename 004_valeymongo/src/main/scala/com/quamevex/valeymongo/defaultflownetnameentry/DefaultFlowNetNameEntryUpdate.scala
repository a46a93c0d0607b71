/*
 * Holds an update for the DefaultFlowNetNameEntry collection types. Each of _id, fqFlowName and
 * netName gets a field handle from the Update base class, built on first use; apply starts from an
 * empty ordered map and default options.
 */
package com.quamevex.valeymongo.defaultflownetnameentry

import com.iteration3.smile.mongo.query._

class DefaultFlowNetNameEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap, options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                                ps: String = "")
    extends Update[DefaultFlowNetNameEntryCollectionTypes](update, options, ps) {

   lazy val _id = super.fieldId("_id", false)

   lazy val fqFlowName = super.fieldString("fqFlowName", false)

   lazy val netName = super.fieldString("netName", false)

}

object DefaultFlowNetNameEntryUpdate {
  def apply() = new DefaultFlowNetNameEntryUpdate()
}
