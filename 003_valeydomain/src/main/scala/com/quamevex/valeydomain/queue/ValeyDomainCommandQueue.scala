/*
 * Manages the lifetime of one root actor that runs ValeyDomainCommandQueueCode, built from Props
 * passed through ValeyDomainCommandQueueConfig. start is synchronized and creates the actor at
 * most once while started is false. stop sends GracefulStop and waits up to a configured number of
 * seconds, then clears the reference. The AtomicBoolean started and the volatile actor field are
 * the state the two methods share.
 */
package com.quamevex.valeydomain.queue

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import com.iteration3.Smile
import com.iteration3.smile.appLogger
import com.iteration3.smile.actor.{SmileActor, SmileActorController}
import com.quamevex.valeydomain.ValeyDomainObject
import akka.actor.{ActorRef, Props}
import akka.pattern.gracefulStop
import com.quamevex.valeydomain.queue.ValeyDomainCommandQueue.GracefulStop
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

object ValeyDomainCommandQueue {

  case object GracefulStop

  val actorName = "ValeyDomain::ValeyDomain-command-actor"

  trait CodeActor extends SmileActor

}

class ValeyDomainCommandQueue() extends SmileActorController {

  /**
   * Read once, on first access, defaulting to 60 seconds when the key is missing.
   */
  lazy val shutdownTime = ValeyDomainObject.conf.getInt("commandQ.ValeyDomain.shutdown.time.InSeconds").getOrElse(60)

  private val started = new AtomicBoolean(false)
  def isStarted = started.get()

  /**
   * Throws before start has run or after stop has cleared the actor.
   */
  def actorRef: ActorRef = Option(actor).getOrElse(sys.error("ValeyDomainCommandQueue has not started"))

  @volatile private var actor: ActorRef = null

  def start() = synchronized {
    // Only the first caller creates the actor and then flips started to true; repeated starts
    // return the same ref.
    val startedNow = !started.get()

    if (startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(ValeyDomainCommandQueueConfig.dressUp(Props[ValeyDomainCommandQueueCode]),
        ValeyDomainCommandQueue.actorName)
      started.set(true)
    }

    actor
  }

  def stop() {
    stop(shutdownTime)
  }

  def stop(waitForSec: Int) {
    // compareAndSet lets only one concurrent caller perform the shutdown, and a call made before
    // start does nothing.
    val stoppedNow = started.compareAndSet(true, false)

    if (stoppedNow) {
      try {
        // gracefulStop's future completes when the actor terminates. Awaiting it with the same
        // limit turns an overrun into an exception, which is logged below.
        Await.result(
          gracefulStop(actor, waitForSec seconds, GracefulStop),
          waitForSec seconds)
      }
      catch {
        case _: TimeoutException => appLogger.warn("ValeyDomainCommandQueue did not have a graceful shutdown!")
        case _: Exception => appLogger.warn("ValeyDomainCommandQueue did not have a graceful shutdown!")
      }

      // Cleared whatever the outcome, so actorRef throws until the next start.
      actor = null
    }
  }

}
