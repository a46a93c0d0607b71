/*
 * Requires any message mixing in this trait to expose a taskId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._

trait TaskEventTag extends Message {
  def taskId: Id
}
