// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.actor

import akka.actor.{Actor, ActorRef, ActorSystem, Props, Terminated}

import scala.collection.concurrent.TrieMap
import scala.reflect.ClassTag

/** The application's actor system, with a registry of the root actors created through it. */
class SmileActorSystem(val akkaActorSystem: ActorSystem) {

  private val rootActors = TrieMap[String, ActorRef]()

  /** The framework's defaults for actor props; a dispatcher or mailbox the caller set is kept. */
  def normalizeProps(props: Props): Props = props

  /** Creates the actor at /user/<name>; its owner stops it. */
  def createRootActorUnmanaged(props: Props, name: String): ActorRef = {
    val actorRef = akkaActorSystem.actorOf(props, name)
    rootActors.put(name, actorRef)
    akkaActorSystem.actorOf(Props(new RootActorWatcher(name, actorRef)))
    actorRef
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
