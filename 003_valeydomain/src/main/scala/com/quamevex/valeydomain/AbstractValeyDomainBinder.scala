/*
 * Guice module that binds the domain-logic and command-set interfaces to their implementations,
 * makes the two command queues singletons, and registers the one ValeyStreamEventHandler object as
 * both the StreamHandler and the DomainStreamHandler. Subclasses call configure() through super
 * and then add bindings of their own.
 */
package com.quamevex.valeydomain

import com.google.inject.name.Names
import com.google.inject.{AbstractModule, Singleton}
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.StreamHandler
import com.quamevex.resourceconnector.domainlogic.{FlowConnectorDomainLogic, FlowConnectorDomainLogicCode}
import com.quamevex.valeydomain.commandset.flow.{FlowCommandSet, FlowCommandSetImpl}
import com.quamevex.valeydomain.commandset.flowinternal.{FlowInternalCommandSet, FlowInternalCommandSetImpl}
import com.quamevex.valeydomain.commandset.task.{TaskCommandSet, TaskCommandSetImpl}
import com.quamevex.valeydomain.commandset.taskinternal.{TaskInternalCommandSet, TaskInternalCommandSetImpl}
import com.quamevex.valeydomain.domainlogic._
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeydomain.queue.{BigBossCommandQueue, ValeyDomainCommandQueue}

class AbstractValeyDomainBinder extends AbstractModule {
  override def configure(): Unit = {
    bind(classOf[FlowDomainLogic]).to(classOf[FlowDomainLogicCode])
    bind(classOf[TaskDomainLogic]).to(classOf[TaskDomainLogicCode])
    bind(classOf[UserDomainLogic]).to(classOf[UserDomainLogicCode])
    bind(classOf[FlowConnectorDomainLogic]).to(classOf[FlowConnectorDomainLogicCode])

    bind(classOf[FlowCommandSet]).to(classOf[FlowCommandSetImpl])
    bind(classOf[FlowInternalCommandSet]).to(classOf[FlowInternalCommandSetImpl])

    bind(classOf[TaskCommandSet]).to(classOf[TaskCommandSetImpl])
    bind(classOf[TaskInternalCommandSet]).to(classOf[TaskInternalCommandSetImpl])

    // Singleton scope means the whole injector shares a single queue instance, so code that starts
    // or stops a queue acts on the same object that takes commands.
    bind(classOf[ValeyDomainCommandQueue]).in(classOf[Singleton])

    bind(classOf[BigBossCommandQueue]).in(classOf[Singleton])

    // The name string is the lookup key, so an injection point must use exactly this value; both
    // bindings below hand out the same object instance.
    bind(classOf[StreamHandler])
      .annotatedWith(Names.named("com.quamevex.valeystream.stream.ValeyStreamEvent"))
      .toInstance(ValeyStreamEventHandler)

    bind(classOf[DomainStreamHandler])
      .annotatedWith(Names.named("com.quamevex.valeystream.stream.ValeyStreamEvent"))
      .toInstance(ValeyStreamEventHandler)
  }
}
