/*
 * Sets the BigBoss queue actor's Props to use the bbq-pinned-dispatcher dispatcher.
 */
package com.quamevex.valeydomain.queue

import akka.actor.Props

object BigBossCommandQueueConfig {

  def dressUp(props: Props): Props = {
    props.withDispatcher("bbq-pinned-dispatcher")
  }

}
