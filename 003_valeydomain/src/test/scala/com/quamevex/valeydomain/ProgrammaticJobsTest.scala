/*
 * Covers the jobs reached from Scala only. External workers talk to the `BigBossCommandQueue`
 * actor through an `Inbox` actor whose messages the test polls. Other tests cover next-task and
 * pull commands, automatic allocation, stalled task types, retries after an actor restart, and
 * flow-author code. `DoublingTask` and the proxies in `FlowAuthorCode` are the flow-author code
 * those flows run. `FlowAuthorCode` records every call in one shared queue that the tests read by
 * membership.
 */
package com.quamevex.valeydomain

import java.lang.reflect.Proxy
import java.util.concurrent.{ConcurrentLinkedQueue, LinkedBlockingQueue, TimeUnit}

import akka.actor.{Actor, Props}
import com.google.inject.AbstractModule
import com.google.inject.name.Names
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.flow._
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.ValeyDomainTestNode.{create, eventually, flowEnded, reply, taskIn}
import com.quamevex.valeydomain.commandset.flow.{CreateCommand, FlowCommandSet}
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.queue.BigBossCommandQueue
import com.quamevex.valeymongo.retrycounter.RetryCounterQuery
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskExecutionException
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.Json

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

/** The jobs offered to Scala callers only: external workers, next-task commands, task stalls and flow-author code. */
class ProgrammaticJobsTest {
  ValeyDomainTestNode.start()

  private val taskCommandSet = Smile.grab[TaskCommandSet]

  @Test def anExternalWorkerRegistersGetsProcessorTasksAndReportsTheirResults(): Unit = {
    val inbox = new LinkedBlockingQueue[Any]()
    // The worker only copies its messages into `inbox`, so the test thread can wait on them.
    val worker = Smile.actorSystem.akkaActorSystem.actorOf(Props(new Inbox(inbox)))
    val bigBoss = Smile.grab[BigBossCommandQueue].actorRef
    // `poll` returns null after 30 seconds; this is turned into an `AssertionError` rather than a
    // null message.
    def nextMessage() = Option(inbox.poll(30, TimeUnit.SECONDS)).getOrElse(throw new AssertionError("no message within 30 seconds"))
    // The worker is the sender, so big boss's answers go to the inbox.
    def askForWork() = bigBoss.tell(GiveMeWork()("demo::worker", "process"), worker)

    bigBoss.tell(Register("robot")("demo::worker", "process"), worker)
    assertEquals(Welcome, nextMessage())
    // Work is requested before the flow exists, so the waiting request receives the new task.
    askForWork()
    val flowId = create("demo::worker")
    val DoTask(taskId, _) = nextMessage()
    // Handing the task out must also start it and assign it to the registered user.
    assertEquals(Some("robot"), taskIn(TaskState.STARTED, TaskEntryQuery()._id.is(taskId)).assignedUserName)
    bigBoss.tell(SaveTask(taskId, JsonData(Json.obj("result" -> 42))), worker)
    bigBoss.tell(CompleteTaskIfPossible(taskId), worker)
    flowEnded(flowId)

    val failingFlowId = create("demo::worker")
    // Waits until the task can be pulled before asking for work.
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(failingFlowId))
    askForWork()
    val DoTask(failingTaskId, input) = nextMessage()
    bigBoss.tell(FindStartedTaskList()("demo::worker", "process"), worker)
    // The started list must hold exactly the failing task with the same input it was sent with.
    assertEquals(StartedTaskList(List(failingTaskId -> input)), nextMessage())
    bigBoss.tell(ExceptionInTask(failingTaskId, new IllegalStateException("disk full")), worker)
    // Reporting an exception moves the task to the exception queue.
    taskIn(TaskState.EXCEPTION_Q, TaskEntryQuery()._id.is(failingTaskId))
    askForWork()
    // Asking again must hand back the same task with the same input, counted as one retry below.
    assertEquals(DoTask(failingTaskId, input), nextMessage())
    eventually(RetryCounterQuery().taskId.is(failingTaskId).findOne().filter(_.counter == 1))
  }

  @Test def eachNewTaskGoesToOneFreeWorkerOnly(): Unit = {
    val inbox = new LinkedBlockingQueue[Any]()
    val bigBoss = Smile.grab[BigBossCommandQueue].actorRef
    // Both workers share one inbox; each registers and asks for work once.
    for (userName <- List("first", "second")) {
      val worker = Smile.actorSystem.akkaActorSystem.actorOf(Props(new Inbox(inbox)))
      bigBoss.tell(Register(userName)("demo::worker", "process"), worker)
      bigBoss.tell(GiveMeWork()("demo::worker", "process"), worker)
    }
    List.fill(2)(create("demo::worker"))
    // Skips non-task messages such as `Welcome` and stops after two `DoTask` messages.
    val taskIdList = Iterator.continually(Option(inbox.poll(30, TimeUnit.SECONDS)).getOrElse(throw new AssertionError("no message within 30 seconds")))
      .collect { case DoTask(taskId, _) => taskId }.take(2).toList
    // Equality with this set requires the two tasks to be started by different users, one each.
    assertEquals(Set(TaskState.STARTED -> Some("first"), TaskState.STARTED -> Some("second")),
      taskIdList.flatMap(TaskEntryQuery()._id.is(_).findOne).map(task => task.state -> task.assignedUserName).toSet)
  }

  @Test def theSystemAllocatesATaskOnlyToAUserBelowTheirMaxTaskSize(): Unit = {
    val allocatedOrUnavailable = List(TaskState.ALLOCATED, TaskState.RESOURCE_UNAVAILABLE)
    // Waits for each task to be either allocated or left unavailable.
    val taskList = List.fill(2)(create("demo::system", teamCode = Some("T1")))
      .map(flowId => eventually(TaskEntryQuery().flowEntry_oid.is(flowId).findOne.filter(task => allocatedOrUnavailable.contains(task.state))))
    // Only one of the two tasks gets dave; the other finds no user below the limit and stays
    // unassigned.
    assertEquals(Set(TaskState.ALLOCATED -> Some("dave"), TaskState.RESOURCE_UNAVAILABLE -> None), taskList.map(task => task.state -> task.assignedUserName).toSet)
  }

  @Test def nextTaskCommandsStartTheUsersOwnTaskElsePullOne(): Unit = {
    val List(firstTaskId, secondTaskId) = List.fill(2)(create("demo::inline", teamCode = Some("T1")))
      .map(flowId => taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(flowId))._id)
    // bob has no task yet, so `StartNext` pulls and starts the first.
    assertEquals(Some(firstTaskId), reply(taskCommandSet.sendToQ(StartNextCommand.Input("bob", "demo::inline", "check"))).taskId)
    // bob already holds the first task, so `NextInline` returns it again instead of pulling
    // another.
    assertEquals(Some(firstTaskId), reply(taskCommandSet.sendToQ(NextInlineCommand.Input("bob", "demo::inline", "check"))).taskId)
    // For carol, the team command takes the second, still free task.
    assertEquals(Some(secondTaskId), reply(taskCommandSet.sendToQ(NextInlineForTeamCommand.Input("T1", "demo::inline", "check", "carol"))).taskId)
    assertEquals(Some("bob"), taskIn(TaskState.STARTED, TaskEntryQuery()._id.is(firstTaskId)).assignedUserName)
    assertEquals(Some("carol"), taskIn(TaskState.STARTED, TaskEntryQuery()._id.is(secondTaskId)).assignedUserName)
  }

  @Test def eachPullTakesATaskOfTheNamedFlowOnlyThoughAnotherFlowHasATaskOfTheSameName(): Unit = {
    // The twin flow is created first with priority 9, so its task of the same name is waiting
    // before the inline ones.
    val twinFlowId = reply(Smile.grab[FlowCommandSet].sendToQ(CreateCommand.Input("demo::twin", Some("main"), priority = 9, teamCode = Some("T1")))).flowId
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(twinFlowId))
    List.fill(4)(create("demo::inline", teamCode = Some("T1"))).foreach(flowId => taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(flowId)))
    val pulledTaskIdList = List(
      reply(taskCommandSet.sendToQ(NextInlineForTeamCommand.Input("T1", "demo::inline", "check", "erin"))).taskId,
      reply(taskCommandSet.sendToQ(PullCommand.Input("demo::inline", "check", "erin"))).taskId,
      reply(taskCommandSet.sendToQ(PullForTeamCommand.Input("T1", "demo::inline", "check", "erin"))).taskId,
      reply(taskCommandSet.sendToQ(PullAnyCommand.Input("erin", "demo::inline"))).taskId)
    // Each pulled id must resolve to a task of `demo::inline`; a `None` from any command fails the
    // comparison.
    assertEquals(List.fill(4)(Some("demo::inline")), pulledTaskIdList.map(_.flatMap(TaskEntryQuery()._id.is(_).findOne).map(_.fqFlowName)))
  }

  @Test def aRetryableSelfTaskIsStillRetriedAfterItsActorRestarts(): Unit = {
    // The task first fails once and sits in the exception queue.
    val taskId = taskIn(TaskState.EXCEPTION_Q, TaskEntryQuery().flowEntry_oid.is(create("demo::retried")))._id
    // An event for an unknown task throws in the task actor, which its supervisor then restarts.
    Smile.actorSystem.akkaActorSystem.actorSelection(Smile.grab[BigBossCommandQueue].actorRef.path / "Task-demo::retried.compute") !
      ExceptionInTask(new ObjectId, new RuntimeException("no such task"))
    // Waits until the task has failed twice, so it was retried once more after its actor
    // restarted.
    eventually(Some(ValeyStreamWriter.readEventList(0L, 100000).map(_._1).count {
      case exception: TaskExecutionException => exception.taskId == taskId
      case _ => false
    }).filter(_ == 2))
  }

  @Test def newTasksOfATaskTypeStalledInANetWaitStalledUntilReleased(): Unit = {
    // Stalls the `hold` task type in the `side` net only.
    reply(taskCommandSet.sendToQ(StallCommand.Input("demo::hold", "hold", Some("side"))))
    // A task in the default net is not stalled.
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(create("demo::hold")))
    val List(firstTaskId, secondTaskId) = List.fill(2)(create("demo::hold", "side"))
      .map(flowId => taskIn(TaskState.STALLED, TaskEntryQuery().flowEntry_oid.is(flowId))._id)
    // `ReleaseOne` releases only the named task; the second stays stalled.
    reply(taskCommandSet.sendToQ(ReleaseOneCommand.Input(firstTaskId)))
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery()._id.is(firstTaskId))
    assertTrue(TaskEntryQuery()._id.is(secondTaskId).state.is(TaskState.STALLED).exists())
    // Releasing the task type frees the remaining task, and new tasks in that net no longer stall.
    reply(taskCommandSet.sendToQ(ReleaseCommand.Input("demo::hold", "hold", Some("side"))))
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery()._id.is(secondTaskId))
    taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(create("demo::hold", "side")))
  }

  @Test def flowAuthorCodeIsCalledAsTheFlowRuns(): Unit = {
    val flowId = create("demo::automatic", initDocument = """{"amount": 21}""")
    val review = taskIn(TaskState.ALLOCATED, TaskEntryQuery().flowEntry_oid.is(flowId).taskName.is("review"))
    assertEquals(Some("carol"), review.assignedUserName)
    // The self task doubled the document amount: 21 becomes 42.
    assertEquals(42, review.inputData.getInteger("doubled"))
    // Waits until review's recorder logs its `allocated` call.
    eventually(Some(FlowAuthorCode.callList).filter(_.contains("demo::automatic.review.allocated")))
    reply(taskCommandSet.sendToQ(StartCommand.Input(review._id)))
    reply(taskCommandSet.sendToQ(SaveAndCompleteCommand.Input(review._id, "{}")))
    flowEnded(flowId)
    // `containsSlice` requires these four compute calls to appear consecutively and in this order.
    assertTrue(FlowAuthorCode.callList.containsSlice(List("demo::automatic.compute.onCreated", "demo::automatic.compute.onAllocated",
      "demo::automatic.compute.onStarted", "demo::automatic.compute.onComplete")), FlowAuthorCode.callList.toString)
    assertTrue(List("demo::automatic.onCreated", "demo::automatic.onComplete").forall(FlowAuthorCode.callList.contains))
  }
}

/** A worker's mailbox: every message it gets is put in the queue. */
class Inbox(inbox: LinkedBlockingQueue[Any]) extends Actor {
  def receive: Receive = { case message => inbox.put(message) }
}

/** The implementation of the SELF task demo::automatic.compute: doubles the document's amount. */
class DoublingTask extends SelfTaskImpl {
  /**
   * Reads `amount` as an `Int` and returns it doubled, so `{"amount": 21}` gives `{"doubled":
   * 42}`. A missing or non-integer amount makes `as[Int]` throw.
   */
  def execute(taskId: Id, input: JsonData): JsonData = JsonData(Json.obj("doubled" -> (input.json \ "amount").as[Int] * 2))
}

/**
 * The flow-author code of demo::automatic, bound under the fq flow and task names: listeners and a timeout
 * handler that record each call as `<fq name>.<method>`, and a custom allocation that gives review to carol.
 */
class FlowAuthorCode extends AbstractModule {
  override def configure(): Unit = {
    bind(classOf[FlowStateListener]).annotatedWith(Names.named("demo::automatic")).toInstance(FlowAuthorCode.recorder[FlowStateListener]("demo::automatic"))
    bind(classOf[TaskStateListener]).annotatedWith(Names.named("demo::automatic.compute"))
      .toInstance(FlowAuthorCode.recorder[TaskStateListener]("demo::automatic.compute"))
    bind(classOf[TaskTimedOut]).annotatedWith(Names.named("demo::automatic.review")).toInstance(FlowAuthorCode.recorder[TaskTimedOut]("demo::automatic.review"))
    // Gives any review task to carol, whatever its input.
    bind(classOf[TaskCustomAllocation]).annotatedWith(Names.named("demo::automatic.review")).toInstance(new TaskCustomAllocation {
      def allocate(taskId: Id, input: TaskInput): Option[String] = Some("carol")
    })
  }
}

object FlowAuthorCode {
  /**
   * A concurrent queue, because the proxies are called from engine threads while tests read it. It
   * is shared by every test and is not cleared, so checks look for contained entries.
   */
  private val calls = new ConcurrentLinkedQueue[String]()
  /**
   * Returns a snapshot of the calls recorded so far.
   */
  def callList: List[String] = calls.asScala.toList

  /**
   * Builds a proxy for the interface `T` that appends `<fqName>.<method>` for every non-`Object`
   * method and returns null. For example, `onCreated` on `demo::automatic` records
   * `demo::automatic.onCreated`.
   */
  def recorder[T](fqName: String)(implicit classTag: ClassTag[T]): T =
    Proxy.newProxyInstance(getClass.getClassLoader, Array(classTag.runtimeClass), (proxy, method, argumentArray) => method.getName match {
      case "hashCode" => Int.box(System.identityHashCode(proxy))
      case "equals" => Boolean.box(proxy.asInstanceOf[AnyRef] eq argumentArray(0))
      case "toString" => fqName
      case callback => calls.add(s"$fqName.$callback"); null
    }).asInstanceOf[T]
}
