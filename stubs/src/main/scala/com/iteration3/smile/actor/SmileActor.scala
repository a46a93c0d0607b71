// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.actor

import akka.actor.{Actor, Cancellable}
import play.api.Logger

import scala.concurrent.duration._

/** An actor that can schedule messages to itself. */
trait SmileActor extends Actor {

  lazy val smileLogger: Logger = Logger(getClass)

  /** Sends message to this actor once, after the delay. */
  def sendToSelf(message: Any, delayInSeconds: Long): Cancellable = sendToSelfQuick(message, delayInSeconds * 1000)

  /** As sendToSelf, with the delay in milliseconds; a delay below zero sends at once. */
  def sendToSelfQuick(message: Any, delayInMs: Long): Cancellable =
    context.system.scheduler.scheduleOnce(math.max(0L, delayInMs).millis, self, message)(context.dispatcher)
}
