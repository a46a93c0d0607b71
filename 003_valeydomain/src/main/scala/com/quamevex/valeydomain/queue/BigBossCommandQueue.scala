/*
 * Manages the lifetime of one root actor that runs BigBossCommandQueueCode. start creates it once,
 * under the companion's actorName and with Props dressed by BigBossCommandQueueConfig. stop sends
 * GracefulStop and waits a bounded number of seconds. The started flag and the actor field are
 * shared state, and both methods are synchronized.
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
import com.quamevex.valeydomain.queue.BigBossCommandQueue.GracefulStop

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

object BigBossCommandQueue {

  case object GracefulStop

  val actorName = "ValeyDomain::BigBoss-command-actor"

  trait CodeActor extends SmileActor

}

class BigBossCommandQueue() extends SmileActorController {

  /**
   * Read once, on first access, falling back to 60 seconds when the key is absent.
   */
  lazy val shutdownTime = ValeyDomainObject.conf.getInt("commandQ.BigBoss.shutdown.time.InSeconds").getOrElse(60)

  private val started = new AtomicBoolean(false)
  def isStarted = started.get()

  /**
   * Throws if start has not run or stop has already cleared the actor.
   */
  def actorRef: ActorRef = Option(actor).getOrElse(sys.error("BigBossCommandQueue has not started"))

  @volatile private var actor: ActorRef = null

  def start() = synchronized {
    // Only a false-to-true flip creates the actor, so a repeated start returns the existing ref.
    val startedNow = started.compareAndSet(false, true)

    if (startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(BigBossCommandQueueConfig.dressUp(Props[BigBossCommandQueueCode]),
        BigBossCommandQueue.actorName)
    }

    actor
  }

  def stop() {
    stop(shutdownTime)
  }

  def stop(waitForSec: Int): Unit = synchronized {
    val stoppedNow = started.compareAndSet(true, false)

    if (stoppedNow) {
      try {
        Await.result(
          gracefulStop(actor, waitForSec seconds, GracefulStop),
          waitForSec seconds)
      }
      catch {
        case _: TimeoutException => appLogger.warn("BigBossCommandQueue did not have a graceful shutdown!")
        case _: Exception => appLogger.warn("BigBossCommandQueue did not have a graceful shutdown!")
      }

      // This runs even after a timeout or other failure, so actorRef then throws and a later start
      // creates the actor again.
      actor = null
    }
  }

}
