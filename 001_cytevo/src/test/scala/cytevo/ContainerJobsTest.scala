/*
 * Runs a test server with four small flows and checks the task endpoints that close a container
 * task only once its children are done, force a deferred task on, and choose the net of a FLOW
 * task's child flow. ContainerJobsModule binds the two deferral beans by fq task name. The config
 * defines the flows and a team CONT whose only member, alice, holds the checker role. The helpers
 * create flows under team CONT, look up task entries by state and read a child flow's net. Each
 * test then posts to an endpoint and watches the recorded events, such as FlowEnded, for the
 * outcome.
 */
package cytevo

import com.google.inject.AbstractModule
import com.google.inject.name.Names
import com.iteration3.smile.{DateTime, Id}
import com.iteration3.smile.flow.{TaskDeferredI, TaskInput}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeystream.stream.{ChildTaskCancelled, FlowEnded, TaskDeferred}
import cytevo.ValeyServerTestNode._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, Json}

/** Lets its task proceed only when asked in an hour. */
class WaitAnHour extends TaskDeferredI {
  /**
   * Always answers false, with the next asking an hour away, so cont::hold finishes within a test
   * only when task/proceed forces it.
   */
  def proceed(taskId: Id, input: TaskInput, creationTime: DateTime, counter: Int): (Boolean, DateTime) = (false, DateTime.now.plusSeconds(3600))
}

/** Lets its task proceed when asked the second time, a moment after the first. */
class ProceedOnSecondAsking extends TaskDeferredI {
  /**
   * Answers false on the first asking and true from counter 2 on, and always sets the next asking
   * 200 ms later. aDeferredTaskIsAskedAgainUntilItMayProceed expects exactly that pair: counter 1
   * with checkAgain true, then counter 2 with checkAgain false.
   */
  def proceed(taskId: Id, input: TaskInput, creationTime: DateTime, counter: Int): (Boolean, DateTime) = (counter >= 2, DateTime(DateTime.now.millis + 200))
}

/** The flow-author beans of the test flows, bound by fq task name. */
class ContainerJobsModule extends AbstractModule {
  override def configure(): Unit = {
    // The binding name is the flow name plus "." plus the task name, so "cont::hold.hold" is task
    // hold of flow cont::hold.
    bind(classOf[TaskDeferredI]).annotatedWith(Names.named("cont::hold.hold")).to(classOf[WaitAnHour])
    bind(classOf[TaskDeferredI]).annotatedWith(Names.named("cont::later.later")).to(classOf[ProceedOnSecondAsking])
  }
}

/** Close out MI / FLOW container tasks, let a deferred task proceed, choose a FLOW task's child-flow net. */
class ContainerJobsTest {
  // cont::nested nests an MI over groups inside an MI over items, with a MANUAL check at the
  // bottom. cont::parent runs cont::hold as a child flow through a FLOW task whose childNets allow
  // main and alt.
  ValeyServerTestNode.start(
    """play.modules.enabled += "cytevo.ContainerJobsModule"
      |smile.flows = [
      |  { name = "cont::hold"
      |    nets = [{ name = main, connectors = [{ name = START, outbound = [hold] }, { name = END, inbound = [hold] }] }
      |            { name = alt, connectors = [{ name = START, outbound = [hold] }, { name = END, inbound = [hold] }] }]
      |    tasks = [{ name = hold, type = NOP, deferred = true }] }
      |  { name = "cont::later"
      |    nets = [{ name = main, connectors = [{ name = START, outbound = [later] }, { name = END, inbound = [later] }] }]
      |    tasks = [{ name = later, type = NOP, deferred = true }] }
      |  { name = "cont::nested"
      |    nets = [{ name = main, connectors = [{ name = START, outbound = [each] }, { name = END, inbound = [each] }] }]
      |    tasks = [{ name = each, type = MI, childTask = split, items = groups }
      |             { name = split, type = MI, childTask = check, items = items }
      |             { name = check, type = MANUAL, distribution { user = true, roleName = checker } }] }
      |  { name = "cont::parent"
      |    nets = [{ name = main, connectors = [{ name = START, outbound = [sub] }, { name = END, inbound = [sub] }] }]
      |    tasks = [{ name = sub, type = FLOW, childFlow = "cont::hold", childNets = [main, alt] }] }
      |]
      |ResourceConnector.teams = "[{\"teamCode\": \"CONT\", \"fqFlowNames\": [\"cont::nested\", \"cont::parent\", \"cont::hold\", \"cont::later\"], \"members\": [{\"userName\": \"alice\", \"role\": \"checker\", \"maxTaskSize\": 99}]}]"
      |""".stripMargin)

  private def create(fqFlowName: String, initDocument: JsObject = Json.obj()): ObjectId =
    // Every flow starts in net main under team CONT. The initial document is passed as JSON text.
    createFlow("fqFlowName" -> fqFlowName, "netName" -> "main", "teamCode" -> "CONT", "initDocument" -> initDocument.toString)

  private def task(flowId: ObjectId, taskName: String, state: TaskState = TaskState.STARTED): String =
    // Finds the task by flow, name and state, STARTED by default, through eventually, and returns
    // its id as hex.
    eventually(TaskEntryQuery().flowEntry_oid.is(flowId).taskName.is(taskName).state.is(state).findOne)._id.toHexString

  /** A nested MI flow whose inner MI task's only child is cancelled: the inner task does not close itself. */
  private def innerMiTaskWithItsChildDone(): (ObjectId, String) = {
    // One group with one item gives exactly one split and one check. Cancelling that check leaves
    // split with all its children done but still STARTED.
    val flowId = create("cont::nested", Json.obj("groups" -> List(Json.obj("items" -> List(Json.obj("n" -> 1))))))
    val checkId = task(flowId, "check", TaskState.TO_BE_PULLED)
    // The check must be cancelled first and reach CANCELLED before split's id is taken; otherwise
    // the close-out endpoints refuse split as in onlyAContainerWhoseChildrenAreDoneCanBeClosedOut.
    assertEquals(200, post("task/cancel", Json.obj("taskId" -> checkId))._1)
    task(flowId, "check", TaskState.CANCELLED)
    (flowId, task(flowId, "split"))
  }

  private def childFlowNetName(fqParentFlowName: String): String = {
    // Each call creates a new parent flow, so the net reported reflects the choice in force when
    // that flow was created.
    val subId = new ObjectId(task(create(fqParentFlowName), "sub"))
    eventually(FlowEntryQuery().parentTaskEntry_oid.is(subId).findOne).netName
  }

  @Test def completeIfPossibleClosesAContainerWhoseChildrenAreDone(): Unit = {
    val (flowId, splitId) = innerMiTaskWithItsChildDone()
    // Closing split lets the outer MI and then the flow finish, so FlowEnded for this flow shows
    // the close-out worked.
    assertEquals((200, Json.obj()), post("task/complete-if-possible", Json.obj("taskId" -> splitId)))
    eventually(events.find(_ == FlowEnded(flowId)))
  }

  @Test def cancelIfPossibleCancelsAContainerWhoseChildrenAreDone(): Unit = {
    val (flowId, splitId) = innerMiTaskWithItsChildDone()
    assertEquals((200, Json.obj()), post("task/cancel-if-possible", Json.obj("taskId" -> splitId)))
    eventually(events.find(_ == FlowEnded(flowId)))
    // Besides the flow ending, the cancel must be recorded as a ChildTaskCancelled for split whose
    // reason contains "nudge cancel".
    assertTrue(events.exists { case e: ChildTaskCancelled => e.taskId.toHexString == splitId && e.reason.contains("nudge cancel"); case _ => false })
  }

  @Test def onlyAContainerWhoseChildrenAreDoneCanBeClosedOut(): Unit = {
    val flowId = create("cont::nested", Json.obj("groups" -> List(Json.obj("items" -> List(Json.obj("n" -> 1))))))
    val checkId = task(flowId, "check", TaskState.TO_BE_PULLED)
    val splitId = task(flowId, "split")
    for (path <- List("task/complete-if-possible", "task/cancel-if-possible"))
      // While check is still TO_BE_PULLED, both endpoints refuse split with the same constraint
      // message.
      assertEquals("failed:allChildrenDoneForMiTask", (post(path, Json.obj("taskId" -> splitId))._2 \ "message").as[String])
    // A MANUAL task is neither MI nor FLOW, so it fails the miOrFlowTask constraint before any
    // child check.
    assertEquals("failed:miOrFlowTask", (post("task/complete-if-possible", Json.obj("taskId" -> checkId))._2 \ "message").as[String])
    val subId = task(create("cont::parent"), "sub")
    // The child flow of sub is cont::hold, held for an hour by WaitAnHour, so it has not completed
    // and sub is refused.
    assertEquals("failed:childFlowCompletedForFlowTask", (post("task/complete-if-possible", Json.obj("taskId" -> subId))._2 \ "message").as[String])
  }

  @Test def proceedCompletesADeferredTaskNow(): Unit = {
    val flowId = create("cont::hold")
    // The hold task's id is taken from its TaskDeferred event, since the deferral is what keeps it
    // from finishing.
    val holdId = eventually(events.collectFirst { case e: TaskDeferred if e.flowId == flowId => e.taskId.toHexString })
    assertEquals((200, Json.obj()), post("task/proceed", Json.obj("taskId" -> holdId)))
    eventually(events.find(_ == FlowEnded(flowId)))
  }

  @Test def aDeferredTaskIsAskedAgainUntilItMayProceed(): Unit = {
    val flowId = create("cont::later")
    eventually(events.find(_ == FlowEnded(flowId)))
    // Collects counter and checkAgain from every TaskDeferred of this flow in event order. Two
    // entries mean the task was asked twice before it proceeded.
    assertEquals(List(1 -> true, 2 -> false), events.collect { case e: TaskDeferred if e.flowId == flowId => e.counter -> e.checkAgain })
  }

  @Test def setChildFlowNetNameChoosesTheNetOfLaterChildFlows(): Unit = {
    val choice = Json.obj("fqParentFlowName" -> "cont::parent", "taskName" -> "sub")
    // Adds childFlowNetName "alt" to the shared choice object, so the unset call below reuses the
    // same parent and task names.
    assertEquals((200, Json.obj()), post("task/set-child-flow-net-name", choice + ("childFlowNetName" -> Json.toJson("alt"))))
    assertEquals("alt", childFlowNetName("cont::parent"))
    assertEquals((200, Json.obj()), post("task/unset-child-flow-net-name", choice))
    // After the unset, a newly created parent flow's child runs in main again.
    assertEquals("main", childFlowNetName("cont::parent"))
  }

  @Test def theChildFlowNetIsOneOfTheFlowTasksChildNets(): Unit = {
    val (status, refused) = post("task/set-child-flow-net-name", Json.obj("fqParentFlowName" -> "cont::parent", "taskName" -> "sub", "childFlowNetName" -> "other"))
    // "other" is not in sub's childNets [main, alt], so the set is refused with 400 and the
    // amongChildFlowNets message.
    assertEquals((400, "failed:amongChildFlowNets"), (status, (refused \ "message").as[String]))
  }
}
