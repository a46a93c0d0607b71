/*
 * Requires a flow state change message to expose its flowId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._

trait FlowStateChangedEventTag extends Message {
  def flowId: Id
}
