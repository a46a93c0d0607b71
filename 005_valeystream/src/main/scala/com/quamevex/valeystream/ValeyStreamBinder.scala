/*
 * Guice module that inherits every binding of the abstract binder unchanged.
 */
package com.quamevex.valeystream

class ValeyStreamBinder extends AbstractValeyStreamBinder {
  override def configure(): Unit = {
    super.configure()
  }
}
