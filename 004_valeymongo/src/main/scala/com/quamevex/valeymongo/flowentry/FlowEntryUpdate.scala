/*
 * Defines a typed update builder for flow entry documents. Each lazy field wraps one document key
 * and is built over the update map, options and ps that are handed to the SmileUpdate base. The
 * companion apply creates a builder with all defaults.
 */
package com.quamevex.valeymongo.flowentry

import java.util.{LinkedHashMap => JLinkedHashMap, Map => JMap}

import com.iteration3.smile.mongo.query.{Update => SmileUpdate}
import com.iteration3.smile.mongo.query._

import com.quamevex.valey.enums.FlowState

/**
 * Default arguments are evaluated on every call, so each builder made without arguments gets its
 * own empty insertion-ordered map and options.
 */
class FlowEntryUpdate (update: JMap[String,Object] = new JLinkedHashMap[String,Object](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends SmileUpdate[FlowEntryCollectionTypes](update, options, ps) {

  lazy val _id = fieldId("_id", false); 
  lazy val fqFlowName = fieldString("fqFlowName", false); 
  lazy val rootFlowId = fieldId("rootFlowId", false); 
  lazy val teamCode = fieldString("teamCode", false); 
  lazy val netName = fieldString("netName", false); 
  lazy val priority = fieldInt("priority", false); 
  /**
   * The explicit type fixes this field's enum to FlowState.
   */
  lazy val state: EnumUpdateField[FlowEntryCollectionTypes, FlowState] = fieldEnum("state", false); 
  lazy val initData = fieldDocument("initData", false); 
  lazy val data = fieldDocument("data", false); 
  lazy val cid = fieldString("cid", false); 
  lazy val parentTaskEntry_oid = fieldId("parentTaskEntry_oid", false); 
  lazy val source = fieldString("source", false); 
  lazy val createdBy = fieldString("createdBy", false)

}

object FlowEntryUpdate{
  def apply():FlowEntryUpdate = {
    return new FlowEntryUpdate()
  }
}
