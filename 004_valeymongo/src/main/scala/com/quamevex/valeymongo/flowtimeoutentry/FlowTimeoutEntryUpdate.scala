/*
 * Collects changes for documents in the flow-timeout-entry collection, exposing the same five
 * fields as FlowTimeoutEntryQuery so that updates name fields the same way; the update map,
 * options builder and ps string go unchanged to the library's Update base.
 */
package com.quamevex.valeymongo.flowtimeoutentry

class FlowTimeoutEntryUpdate(
  update:java.util.Map[String,Object] = new java.util.LinkedHashMap[String,Object](), 
  options:com.iteration3.smile.mongo.query.UpdateOptionsBuilder = new com.iteration3.smile.mongo.query.UpdateOptionsBuilder(),
  ps:String = "") extends com.iteration3.smile.mongo.query.Update[FlowTimeoutEntryCollectionTypes](update, options, ps)
{
  lazy val _id = fieldId("_id")
  lazy val flowEntry_oid = fieldId("flowEntry_oid")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val flowState = fieldEnum[com.quamevex.valey.enums.FlowState]("flowState")
  lazy val timeout = fieldDateTime("timeout")
}

/**
 * Companion object
 */
object FlowTimeoutEntryUpdate 
{
  /**
   * Construct a new FlowTimeoutEntryUpdate
   */
  def apply():FlowTimeoutEntryUpdate = new FlowTimeoutEntryUpdate()
}
