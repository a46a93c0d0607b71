/*
 * Runs longer engine scenarios over the live test node: a blackboard flow, flow and task timeouts
 * with listeners that always throw, and a stop and start of the domain life cycle. Each check
 * reads the shared event stream or `FlowAuthorCode.callList` and filters by flow id or name,
 * because both hold entries from every test. `EngineWalksCode` binds the recorders and throwing
 * proxies the `demo::timed` and `demo::restart` flows call.
 */
package com.quamevex.valeydomain

import java.lang.reflect.Proxy

import com.google.inject.AbstractModule
import com.google.inject.name.Names
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.flow.{FlowStateListener, FlowTimedOut, TaskStateListener, TaskTimedOut}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.ValeyDomainTestNode.{create, eventually, flowEnded, reply, taskIn}
import com.quamevex.valeydomain.commandset.flow.{FlowCommandSet, ForceCompleteCommand}
import com.quamevex.valeydomain.commandset.task.{PullTaskCommand, SaveAndCompleteCommand, StartCommand, TaskCommandSet}
import com.quamevex.valeymongo.backlogevententry.{BacklogEventEntryRow, BacklogEventEntryWriter}
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryQuery
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.reflect.ClassTag

/** The engine walks the jobs rest on: blackboard nets, flow timeouts, failing listeners and a restart of the domain. */
class EngineWalksTest {
  ValeyDomainTestNode.start()

  private val taskCommandSet = Smile.grab[TaskCommandSet]

  /**
   * Reads the stream from offset 0, so it sees every test's events. Callers therefore filter by
   * `flowId`, and keep only the first element of each tuple.
   */
  private def eventList: List[Any] = ValeyStreamWriter.readEventList(0L, 100000).map(_._1)

  /**
   * Pulls the task for bob, starts it and saves-and-completes it with `output`, waiting for each
   * reply in turn.
   */
  private def work(taskId: Id, output: String): Unit = {
    reply(taskCommandSet.sendToQ(PullTaskCommand.Input(taskId, "bob")))
    reply(taskCommandSet.sendToQ(StartCommand.Input(taskId)))
    reply(taskCommandSet.sendToQ(SaveAndCompleteCommand.Input(taskId, output)))
  }

  @Test def aBlackboardFlowCreatesTheTasksOfEachMetConditionAndEndsWhenNoneIsLeft(): Unit = {
    val flowId = create("demo::board", initDocument = """{"amount": 2}""")
    val approve = taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(flowId).taskName.is("approve"))
    // The task input must carry `doubled`, equal to 4 for a document amount of 2.
    assertEquals(4, approve.inputData.getInteger("doubled"))
    work(approve._id, "{}")
    flowEnded(flowId)
    // Exactly two condition sets must run for this flow, `begin` and then `decide`, in that order.
    assertEquals(List(BBConditionsExecuted(flowId, List("begin")), BBConditionsExecuted(flowId, List("decide"))),
      eventList.collect { case executed: BBConditionsExecuted if executed.flowId == flowId => executed })
  }

  /** The stale timeouts of a flow that ended first must not take the pending ones of the other flow with them. */
  @Test def timeoutsFireOnTheStateTheyWereArmedForAndFailingListenersDoNotHoldTheFlow(): Unit = {
    val endingFlowId = create("demo::timed")
    val flowId = create("demo::timed")
    // The first flow is finished by answering `decision` yes. Its timeouts are now stale, and the
    // second flow's must still fire.
    work(taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(endingFlowId))._id, """{"decision": "yes"}""")
    flowEnded(endingFlowId)
    // Waits until the second flow's `created` and approve task's `toBePulled` handlers are
    // recorded, so its timeouts fired after the first flow ended.
    eventually(Some(FlowAuthorCode.callList).filter(calls => List("demo::timed.created", "demo::timed.approve.toBePulled").forall(calls.contains)))
    // An empty output has no `decision`, so the exit check fails and the task goes to the exit
    // queue, which arms the flow's `exitQ` timeout.
    work(taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(flowId))._id, "{}")
    eventually(Some(FlowAuthorCode.callList).filter(_.contains("demo::timed.exitQ")))
    assertTrue(eventList.contains(FlowTimeoutSatisfied(flowId, "EXIT_Q")))
    // The flow stays in the exit queue, so it is forced to complete.
    reply(Smile.grab[FlowCommandSet].sendToQ(ForceCompleteCommand.Input(flowId)))
    flowEnded(flowId)
    // Collects the callback names of listener exceptions for this flow. Each bound listener throws
    // on every callback, yet the flow still ended.
    val failures = eventList.collect {
      case failure: FlowListenerExceptionOccurred if failure.flowId == flowId => failure.on
      case failure: TaskListenerExceptionOccurred if failure.flowId == flowId => failure.on
    }
    assertTrue(List("onCreated", "onToBePulled", "onComplete").forall(failures.contains), failures.toString)
  }

  @Test def aRestartedDomainReArmsDurableTimeoutsAndReplaysItsBacklog(): Unit = {
    val timedFlowId = create("demo::restart")
    val waitId = taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(timedFlowId))._id
    val otherFlowId = create("demo::approval")
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(otherFlowId))
    // Waits until the durable timeout of the wait task is stored before stopping.
    eventually(TaskTimeoutEntryQuery().taskEntry_oid.is(waitId).findOne)
    val lifeCycle = Smile.grab[ValeyDomainLifeCycle]
    lifeCycle.stop()
    // The stored timeout must survive the stop so that the next start can re-arm it.
    assertTrue(TaskTimeoutEntryQuery().taskEntry_oid.is(waitId).exists())
    // stored as BigBoss stores the events that reach it while it stops
    val event = ForceFireConnectorRequested(otherFlowId, "END")
    // The backlog row holds the event's type and payload for the domain to replay on start.
    BacklogEventEntryWriter().insert(BacklogEventEntryRow(etype = event.etype, payload = event.payloadData))
    lifeCycle.start()
    // Replaying the backlog must fire the other flow's `END` connector and end it.
    flowEnded(otherFlowId)
    // The re-armed timeout must fire on the wait task after the restart.
    eventually(Some(FlowAuthorCode.callList).filter(_.contains("demo::restart.wait.toBePulled")))
  }
}

/** The flow-author code of demo::timed and demo::restart: recording timeout handlers and listeners that always throw. */
class EngineWalksCode extends AbstractModule {
  /**
   * Each binding is named by the fq flow name, or the flow and task name as `<flow>.<task>`.
   */
  override def configure(): Unit = {
    bind(classOf[FlowTimedOut]).annotatedWith(Names.named("demo::timed")).toInstance(FlowAuthorCode.recorder[FlowTimedOut]("demo::timed"))
    bind(classOf[TaskTimedOut]).annotatedWith(Names.named("demo::timed.approve")).toInstance(FlowAuthorCode.recorder[TaskTimedOut]("demo::timed.approve"))
    bind(classOf[TaskTimedOut]).annotatedWith(Names.named("demo::restart.wait")).toInstance(FlowAuthorCode.recorder[TaskTimedOut]("demo::restart.wait"))
    bind(classOf[FlowStateListener]).annotatedWith(Names.named("demo::timed")).toInstance(EngineWalksCode.failing[FlowStateListener])
    bind(classOf[TaskStateListener]).annotatedWith(Names.named("demo::timed.approve")).toInstance(EngineWalksCode.failing[TaskStateListener])
  }
}

object EngineWalksCode {
  /**
   * Builds a dynamic proxy for the interface `T`. `hashCode`, `equals` and `toString` are answered
   * by identity and the simple class name, so the proxy can still be bound and stored. Any other
   * method throws `IllegalStateException` carrying the method name; for example, `onCreated`
   * throws `IllegalStateException("onCreated")`.
   */
  def failing[T](implicit classTag: ClassTag[T]): T =
    Proxy.newProxyInstance(getClass.getClassLoader, Array(classTag.runtimeClass), (proxy, method, argumentArray) => method.getName match {
      case "hashCode" => Int.box(System.identityHashCode(proxy))
      case "equals" => Boolean.box(proxy.asInstanceOf[AnyRef] eq argumentArray(0))
      case "toString" => classTag.runtimeClass.getSimpleName
      case callback => throw new IllegalStateException(callback)
    }).asInstanceOf[T]
}
