/*
 * Requires any message mixing in this trait to expose a flowId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._

trait FlowEventTag extends Message {
  def flowId: Id
}
