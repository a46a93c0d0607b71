// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

import com.iteration3.Smile
import com.typesafe.config.Config

/**
 * The settings block named after a module (`ValeyStream { readOnly = false }` is read as
 * `Conf("ValeyStream").getBoolean("readOnly")`); an empty module name reads root-level keys.
 * Every read goes to the configuration again and answers None when the key is absent.
 */
class Conf(moduleName: String) {

  def getString(key: String): Option[String] = read(key)(_.getString(_))

  def getBoolean(key: String): Option[Boolean] = read(key)(_.getBoolean(_))

  def getInt(key: String): Option[Int] = read(key)(_.getInt(_))

  def getLong(key: String): Option[Long] = read(key)(_.getLong(_))

  private def read[T](key: String)(get: (Config, String) => T): Option[T] = {
    val config = Smile.configuration
    val path = if (moduleName.isEmpty) key else s"$moduleName.$key"
    if (config.hasPath(path)) Some(get(config, path)) else None
  }
}

object Conf {
  def apply(moduleName: String): Conf = new Conf(moduleName)
}
