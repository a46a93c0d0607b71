// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

import akka.actor.{ActorRef, Cancellable}
import com.google.inject.{ImplementedBy, Singleton}
import com.iteration3.Smile

import scala.concurrent.duration._
import scala.reflect.ClassTag

/** Publish/subscribe of events, and delayed work, over the application's actor system. */
@ImplementedBy(classOf[SmileAsyncService])
trait AsyncService {
  def publish(event: Any): Unit
  def subscribe[T: ClassTag](subscriber: ActorRef): Unit
  def executeLaterInSeconds(seconds: Long)(f: => Unit): Cancellable
}

@Singleton
class SmileAsyncService extends AsyncService {

  private def system = Smile.actorSystem.akkaActorSystem

  /** Every subscriber of the event's class or of one of its supertypes receives it. */
  def publish(event: Any): Unit = system.eventStream.publish(event.asInstanceOf[AnyRef])

  def subscribe[T: ClassTag](subscriber: ActorRef): Unit =
    system.eventStream.subscribe(subscriber, implicitly[ClassTag[T]].runtimeClass)

  /** Runs f once after the delay, unless the answer is cancelled first. */
  def executeLaterInSeconds(seconds: Long)(f: => Unit): Cancellable =
    system.scheduler.scheduleOnce(seconds.seconds)(f)(system.dispatcher)
}
