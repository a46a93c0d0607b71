/*
 * Requires a flow listener message to expose its flowId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._

trait FlowListenerEventTag extends Message {
  def flowId: Id
}
