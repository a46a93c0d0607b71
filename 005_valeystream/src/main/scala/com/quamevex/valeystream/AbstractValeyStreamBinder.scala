/*
 * Guice module that scopes the stream sequencer, the replicator and their state holders as
 * singletons. It also exposes the sequencer and the replicator under the "ValeyStream" name for
 * the library's StreamSequencer and StreamReplicator types.
 */
package com.quamevex.valeystream

import com.iteration3.smile.stream.StreamSequencer
import com.iteration3.smile.stream.StreamReplicator
import com.google.inject.AbstractModule
import com.google.inject.Singleton
import com.google.inject.name.Names

class AbstractValeyStreamBinder extends AbstractModule {
  override def configure(): Unit = {
    bind(classOf[ValeyStreamSequencer]).in(classOf[Singleton])
    bind(classOf[ValeyStreamSequenceStateHolder]).in(classOf[Singleton])
    // The linked binding resolves to the singleton-scoped sequencer above, so named and direct
    // lookups share one instance.
    bind(classOf[StreamSequencer]).annotatedWith(Names.named("ValeyStream")).to(classOf[ValeyStreamSequencer])
    bind(classOf[ValeyStreamReplicator]).in(classOf[Singleton])
    bind(classOf[StreamReplicator]).annotatedWith(Names.named("ValeyStream")).to(classOf[ValeyStreamReplicator])
    bind(classOf[ValeyStreamReplicatorStateHolder]).in(classOf[Singleton])
  }
}
