/*
 * Names the module "ValeyMongo", and on first access builds its Conf from that name and fetches
 * ValeyMongoLifeCycle through Smile.grab.
 */
package com.quamevex.valeymongo

import com.iteration3.Smile
import com.iteration3.smile._

trait ValeyMongoTrait  extends SmileModuleObject {
  val moduleName = "ValeyMongo"
  /**
   * Lazy, so moduleName is already initialized when Conf is built.
   */
  lazy val conf = Conf(moduleName)
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyMongoLifeCycle]
}
