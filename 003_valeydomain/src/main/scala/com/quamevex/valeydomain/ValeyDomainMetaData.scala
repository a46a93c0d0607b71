/*
 * Domain metadata that maps names to runtime parts: "ValeyStream" to its stream projector, and
 * "ValeyDomain" and "BigBoss" to their command queues.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.domain.DomainMetaData
import com.iteration3.smile.query.Projector
import com.quamevex.valeydomain.queue.{BigBossCommandQueue, ValeyDomainCommandQueue}
import com.quamevex.valeystream.SelfValeyStreamProjector

object ValeyDomainMetaData extends DomainMetaData {

  /**
   * Both maps are built once, when the object is first used, and hold the instances that
   * Smile.grab returned at that moment.
   */
  val streamProjectorMap: Map[String, Projector] = Map(
    "ValeyStream" -> Smile.grab[SelfValeyStreamProjector],
  )

  val commandQueueMap: Map[String, SmileActorController] = Map(
    "ValeyDomain" -> Smile.grab[ValeyDomainCommandQueue],
    "BigBoss" -> Smile.grab[BigBossCommandQueue],
  )
}
