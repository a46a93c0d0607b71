/*
 * Keeps every base binding by calling super.configure() first, then binds ConnectorSpi to
 * ConnectorRepo.
 */
package com.quamevex.valeydomain

import com.iteration3.smile.flow.ConnectorSpi
import com.quamevex.valeydomain.spi.ConnectorRepo

class ValeyDomainBinder extends AbstractValeyDomainBinder {
  override def configure(): Unit = {
    super.configure()
    bind(classOf[ConnectorSpi]).to(classOf[ConnectorRepo])
  }
}
