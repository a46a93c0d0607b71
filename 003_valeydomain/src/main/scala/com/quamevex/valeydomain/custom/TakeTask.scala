/*
 * Message giving a worker a task id and its decoded input.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.smile.Id
import com.quamevex.valeystream.stream.TaskEventTag

case class TakeTask[I](taskId: Id, input: I) extends TaskEventTag
