package com.quamevex.valeystream

import akka.actor.ActorSystem
import com.google.inject.{Guice, Module}
import com.iteration3.Smile
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

/** An in-process MongoDB as the event store and Smile started on it (non-server mode). */
class StreamTestNode {
  val server = new MongoServer(new MemoryBackend())
  // The uri goes through a system property so that ConfigFactory.load() (and thus MySbtTasks.main) sees it.
  System.setProperty("smile.eventdb.uri", s"mongodb://localhost:${server.bind().getPort}")
  ConfigFactory.invalidateCaches()
  private val actorSystem = ActorSystem("stream-test", ConfigFactory.load())
  init("", serverMode = false)

  /** Starts Smile again on the same event store as another node: the settings over the defaults, the modules beside ValeyStreamBinder. */
  def init(settings: String, serverMode: Boolean, modules: Module*): Unit = {
    val config = ConfigFactory.parseString(settings).withFallback(ConfigFactory.load())
    Smile.init(Guice.createInjector(new ValeyStreamBinder +: modules: _*), actorSystem, config, serverMode, false)
  }

  def stop(): Unit = {
    actorSystem.terminate()
    server.shutdownNow()
  }
}
