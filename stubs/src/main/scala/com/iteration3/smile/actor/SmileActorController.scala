// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.actor

import akka.actor.ActorRef

/** Owns one root actor: starts it, stops it and hands out its ref. */
trait SmileActorController {
  def start(): ActorRef
  def stop(): Unit
  def isStarted: Boolean
  def actorRef: ActorRef
}
