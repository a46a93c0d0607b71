/*
 * Requires a task state change message to expose its taskId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._

trait TaskStateChangedEventTag extends Message {
  def taskId: Id
}
