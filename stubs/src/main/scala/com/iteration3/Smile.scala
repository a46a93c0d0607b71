// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3

import akka.actor.ActorSystem
import com.google.inject.{Injector, Key}
import com.google.inject.name.Names
import com.iteration3.smile.Conf
import com.iteration3.smile.actor.SmileActorSystem
import com.typesafe.config.{Config, ConfigFactory}

import scala.reflect.ClassTag

/**
 * The framework's entry point: the one Guice injector, the actor system and the configuration that the
 * program's start (or a test) hands over through init.
 */
object Smile {

  @volatile private var smileInjector: Option[Injector] = None
  @volatile private var smileActorSystem: Option[SmileActorSystem] = None
  @volatile private var smileConfig: Option[Config] = None
  @volatile private var smileServerMode = false
  @volatile private var smileProd = false

  def init(injector: Injector, actorSystem: ActorSystem, config: Config, serverMode: Boolean, prod: Boolean): Unit = {
    smileInjector = Some(injector)
    smileActorSystem = Some(new SmileActorSystem(actorSystem))
    smileConfig = Some(config)
    smileServerMode = serverMode
    smileProd = prod
  }

  /** Throws when init has not run yet or when Guice cannot build a T. */
  def grab[T]()(implicit classTag: ClassTag[T]): T =
    injector.getInstance(classTag.runtimeClass.asInstanceOf[Class[T]])

  /** The binding annotated @Named(name); throws when there is none. */
  def grabWithNamedAnnotated[T](name: String)(implicit classTag: ClassTag[T]): T =
    injector.getInstance(Key.get(classTag.runtimeClass.asInstanceOf[Class[T]], Names.named(name)))

  def actorSystem: SmileActorSystem = smileActorSystem.getOrElse(sys.error("Smile.init has not run: no actor system"))

  def isServerMode: Boolean = smileServerMode

  def isProd: Boolean = smileProd

  /** Root-level settings. */
  def conf: Conf = Conf("")

  /** The configuration handed to init; before init, the application's default one. */
  private[iteration3] def configuration: Config = smileConfig.getOrElse(ConfigFactory.load())

  private def injector: Injector = smileInjector.getOrElse(sys.error("Smile.init has not run: no injector"))
}
