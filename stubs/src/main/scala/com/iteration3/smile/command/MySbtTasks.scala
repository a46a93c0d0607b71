// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.command

import akka.actor.ActorSystem
import com.google.inject.Guice
import com.iteration3.Smile
import com.typesafe.config.ConfigFactory
import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * Maintenance tasks run from the command line: `<main class> <function> [key=value ...] [-option ...] [param ...]`.
 * main starts Smile in non-server mode on the application config, then runs that entry of
 * functionsAvailable with the params, the key=value inputs and the options.
 */
trait MySbtTasks {
  def functionsAvailable: List[(String, String, (List[String], Map[String, String], List[String]) => Unit)] = Nil

  def main(args: Array[String]): Unit = {
    functionsAvailable.find(function => args.headOption.contains(function._1)) match {
      case None =>
        println("functions available:")
        functionsAvailable.foreach { case (name, description, _) => println(s"  $name: $description") }
      case Some((_, _, function)) =>
        val (options, others) = args.toList.tail.partition(_.startsWith("-"))
        val (inputs, paramList) = others.partition(_.contains("="))
        val inputMap = inputs.map(_.split("=", 2)).map(pair => pair(0) -> pair(1)).toMap
        val config = ConfigFactory.load()
        val actorSystem = ActorSystem("smile-tasks", config)
        try {
          Smile.init(Guice.createInjector(), actorSystem, config, false, false)
          function(paramList, inputMap, options)
        } finally {
          Await.ready(actorSystem.terminate(), 10.seconds)
        }
    }
  }
}
