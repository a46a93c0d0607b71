/*
 * Declares lazy typed handles for the same four fields that FlowStalledQuery filters on, so a
 * change map can be built field by field; the map, options builder and ps are passed to the Update
 * base unchanged.
 */
package com.quamevex.valeymongo.flowstalled

import com.iteration3.smile.mongo.query._

class FlowStalledUpdate(update:java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), options:UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "") extends Update[FlowStalledCollectionTypes](update, options, ps) {

   lazy val _id = fieldId("_id", false)

   lazy val fqFlowName = fieldString("fqFlowName", false)

   lazy val stallAll = fieldBoolean("stallAll", false)

   lazy val netNameList = listField[String]("netNameList", false)

}

object FlowStalledUpdate {
  def apply() = new FlowStalledUpdate()
}
