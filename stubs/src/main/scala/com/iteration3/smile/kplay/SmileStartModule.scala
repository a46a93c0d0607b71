// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.kplay

import akka.actor.ActorSystem
import com.google.inject.AbstractModule
import com.iteration3.Smile
import com.iteration3.smile.SmileModuleObject
import javax.inject.{Inject, Singleton}
import play.api.inject.{ApplicationLifecycle, Injector}
import play.api.{Configuration, Environment, Logger, Mode}

import scala.concurrent.Future
import scala.util.Try

/** Enabled through `play.modules.enabled`: starts Smile with the application. */
class SmileStartModule extends AbstractModule {
  override def configure(): Unit = bind(classOf[SmileStart]).asEagerSingleton()
}

/**
 * Hands Play's Guice injector, actor system and configuration to Smile in server mode, then starts the
 * lifecycle of each module object named by `smile.modules` (Scala objects, in dependency order) and
 * stops them in reverse order when the application stops.
 */
@Singleton
class SmileStart @Inject()(injector: Injector, actorSystem: ActorSystem, configuration: Configuration,
                           environment: Environment, applicationLifecycle: ApplicationLifecycle) {

  private val logger = Logger(getClass)

  Smile.init(injector.instanceOf[com.google.inject.Injector], actorSystem, configuration.underlying,
    serverMode = true, prod = environment.mode == Mode.Prod)

  configuration.getOptional[Seq[String]]("smile.modules").getOrElse(Nil).foreach { name =>
    val module = environment.classLoader.loadClass(name.stripSuffix("$") + "$")
      .getField("MODULE$").get(null).asInstanceOf[SmileModuleObject]
    logger.info(s"starting ${module.moduleName}")
    module.lifecycle.start()
    // Play runs stop hooks in the reverse order of their adding.
    applicationLifecycle.addStopHook(() => Future.fromTry(Try(module.lifecycle.stop())))
  }
}
