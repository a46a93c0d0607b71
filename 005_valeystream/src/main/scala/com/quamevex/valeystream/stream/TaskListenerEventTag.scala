/*
 * Requires a task listener message to expose its taskId.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile._

trait TaskListenerEventTag extends Message {
  def taskId: Id
}
