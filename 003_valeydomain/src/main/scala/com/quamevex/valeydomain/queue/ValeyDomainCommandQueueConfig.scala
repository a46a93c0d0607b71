/*
 * Returns the given Props unchanged, applying no dispatcher or other setting.
 */
package com.quamevex.valeydomain.queue

import akka.actor.Props

object ValeyDomainCommandQueueConfig {

  def dressUp(props: Props): Props = {
    props
  }

}
