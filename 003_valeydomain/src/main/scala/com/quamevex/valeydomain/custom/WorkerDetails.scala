/*
 * Tracks one registered worker's user id, actor, and how many free slots it has signalled.
 */
package com.quamevex.valeydomain.custom

import akka.actor.ActorRef

case class WorkerDetails(userId: String, actorRef: ActorRef, freeCounter: Int = 0) {
  /**
   * A positive counter lets the worker be picked for a task arriving later.
   */
  def freeToWork: Boolean = freeCounter > 0

  def recordFree: WorkerDetails = this.copy(freeCounter = this.freeCounter + 1)

  def recordBusy: WorkerDetails = this.copy(freeCounter = this.freeCounter - 1)
}
