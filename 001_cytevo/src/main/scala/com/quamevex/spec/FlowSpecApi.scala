package com.quamevex.spec

import com.iteration3.smile.flow.Flow

/**
 * Read access to the flow definitions the framework knows.
 */
object FlowSpecApi {

  def getAllFqFlowNameList(): List[String] = Flow.fqFlowNameList
}
