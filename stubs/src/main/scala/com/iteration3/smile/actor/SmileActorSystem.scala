// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.actor

import akka.actor.{Actor, ActorRef, ActorSystem, InvalidActorNameException, Props, Terminated}

import scala.annotation.tailrec
import scala.collection.concurrent.TrieMap
import scala.reflect.ClassTag
import scala.util.{Failure, Try}

/** The application's actor system, with a registry of the root actors created through it. */
class SmileActorSystem(val akkaActorSystem: ActorSystem) {

  private val rootActors = TrieMap[String, ActorRef]()

  /** The framework's defaults for actor props; a dispatcher or mailbox the caller set is kept. */
  def normalizeProps(props: Props): Props = props

  /**
   * Creates the actor at /user/<name>; its owner stops it. Akka frees the name of a stopped actor a moment
   * after the stop is reported, so an owner started again right after its stop waits up to a second for it.
   */
  def createRootActorUnmanaged(props: Props, name: String): ActorRef = {
    val actorRef = actorOfFreedName(props, name, 100)
    rootActors.put(name, actorRef)
    akkaActorSystem.actorOf(Props(new RootActorWatcher(name, actorRef)))
    actorRef
  }

  @tailrec private def actorOfFreedName(props: Props, name: String, triesLeft: Int): ActorRef =
    Try(akkaActorSystem.actorOf(props, name)) match {
      case Failure(_: InvalidActorNameException) if triesLeft > 0 => Thread.sleep(10); actorOfFreedName(props, name, triesLeft - 1)
      case created => created.get
    }

  def createRootActorUnmanaged[T <: Actor: ClassTag](name: String): ActorRef = createRootActorUnmanaged(Props[T], name)

  /** The live root actor of that name: None before it is created and once it has terminated. */
  def grabRootActor(name: String): Option[ActorRef] = rootActors.get(name)

  private class RootActorWatcher(name: String, rootActor: ActorRef) extends Actor {
    context.watch(rootActor)

    def receive: Receive = {
      case Terminated(`rootActor`) =>
        rootActors.remove(name, rootActor)
        context.stop(self)
    }
  }
}
