/*
 * Builds an update for the collection typed by FlowTaskToChildFlowNetEntryCollectionTypes, handing
 * the update map, options and ps to the Update base; the lazy fields give typed handles on _id,
 * fqTaskName and netName.
 */
package com.quamevex.valeymongo.flowtasktochildflownetentry;

import com.iteration3.smile.mongo.query.Update
import com.iteration3.smile.mongo.query.UpdateOptionsBuilder
import java.util.LinkedHashMap
import java.util.Map

class FlowTaskToChildFlowNetEntryUpdate(
  update:  Map[String, AnyRef]   = new LinkedHashMap[String, AnyRef](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
  ps:      String                = ""
) extends Update[FlowTaskToChildFlowNetEntryCollectionTypes](update, options, ps) {

  lazy val _id = fieldId("_id", false)
  lazy val fqTaskName = fieldString("fqTaskName", false)
  lazy val netName = fieldString("netName", false)

}

object FlowTaskToChildFlowNetEntryUpdate {
  def apply() = new FlowTaskToChildFlowNetEntryUpdate()
}
