/*
 * Logs any exception raised while handling a ValeyStream event at error level, with the event's
 * JSON and the throwable.
 */
package com.quamevex.valeydomain.eventhandler.valeystream

import ValeyStream._
import com.iteration3.smile.appLogger
import com.iteration3.smile.stream.EventContext
import com.quamevex.valeystream.stream._

object ValeyStreamEventHandlerCode extends Group {
  override
  def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): Unit =
    appLogger.error(event.toJsonString, throwable)
}
