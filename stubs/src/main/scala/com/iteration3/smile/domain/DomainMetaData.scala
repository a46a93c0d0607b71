// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.domain

import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.query.Projector

/** What a domain module registers: its stream projectors and its command queues, by name. */
trait DomainMetaData {
  def streamProjectorMap: Map[String, Projector]
  def commandQueueMap: Map[String, SmileActorController]
}
