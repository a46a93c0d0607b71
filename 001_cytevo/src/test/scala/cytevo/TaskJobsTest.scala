/*
 * Exercises the task endpoints over HTTP, with team DESK holding two clerks: ann, allowed one
 * task, and ben, allowed five. Each test creates its flows, waits through eventually for tasks to
 * reach a state and then drives them with post. The results are checked in task rows and stream
 * events. FailingOnceTask keeps a set of task ids it has already failed in its companion, so its
 * first run for a task throws and any later run succeeds.
 */
package cytevo

import com.iteration3.smile.Id
import com.iteration3.smile.flow.{JsonData, SelfTaskImpl}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.taskentry.{TaskEntryQuery, TaskEntryRow}
import com.quamevex.valeystream.stream._
import cytevo.ValeyServerTestNode._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsNull, JsObject, JsString, Json}

/**
 * The task jobs over HTTP: pulling, supervisor allocation, working a task, suspending it, raising an
 * exception, unblocking it from EXCEPTION_Q / EXIT_Q, and cancelling it. Each test runs its own flow.
 */
class TaskJobsTest {
  // ${"\"" * 3} puts a triple quote inside this triple-quoted string, which cannot contain one
  // literally, so the teams JSON becomes a HOCON triple-quoted string.
  ValeyServerTestNode.start(
    s"""
      |smile.flows = [
      |  {name = "jobs::pulled", nets = [{name = main, connectors = [{name = START, outbound = [sort]}, {name = END, inbound = [sort]}]}],
      |   tasks = [{name = sort, type = MANUAL, distribution {user = true, roleName = clerk}}]}
      |  {name = "jobs::supervised", nets = [{name = main, connectors = [{name = START, outbound = [file]}, {name = END, inbound = [file]}]}],
      |   tasks = [{name = file, type = MANUAL, distribution {supervisor = true}}]}
      |  {name = "jobs::checked", nets = [{name = main, connectors = [{name = START, outbound = [review]}, {name = END, inbound = [review]}]}],
      |   tasks = [{name = review, type = MANUAL, exitCheck = [approved], distribution {user = true, roleName = clerk}}]}
      |  {name = "jobs::automatic", nets = [{name = main, connectors = [{name = START, outbound = [compute]}, {name = END, inbound = [compute]}]}],
      |   tasks = [{name = compute, type = SELF, implementation = "cytevo.FailingOnceTask"}]}
      |]
      |ResourceConnector.teams = ${"\"" * 3}[{"teamCode": "DESK", "fqFlowNames": ["jobs::pulled", "jobs::supervised", "jobs::checked", "jobs::automatic"],
      |  "members": [{"userName": "ann", "role": "clerk", "maxTaskSize": 1}, {"userName": "ben", "role": "clerk", "maxTaskSize": 5}]}]${"\"" * 3}
      |""".stripMargin)

  /**
   * The reply is used as the failure message, and as[JsObject] fails on any reply that is not an
   * object.
   */
  private def ok(path: String, body: JsObject): JsObject = {
    val (status, reply) = post(path, body)
    assertEquals(200, status, reply.toString)
    reply.as[JsObject]
  }

  private def create(fqFlowName: String): Id = createFlow("fqFlowName" -> fqFlowName, "netName" -> "main", "teamCode" -> "DESK")

  /**
   * This finds the task by flow and state, which works here because each flow has a single task.
   */
  private def taskOf(flowId: Id, state: TaskState): TaskEntryRow = eventually(TaskEntryQuery().flowEntry_oid.is(flowId).state.is(state).findOne)

  private def taskIn(taskId: Id, state: TaskState): TaskEntryRow = eventually(TaskEntryQuery()._id.is(taskId).state.is(state).findOne)

  private def id(taskId: Id) = Json.obj("taskId" -> taskId.toHexString)

  private def flowEnded(flowId: Id): Unit = eventually(events.find(_ == FlowEnded(flowId)))

  /** A task pulled and started by ben. */
  private def startedTask(fqFlowName: String): (Id, Id) = {
    val flowId = create(fqFlowName)
    val taskId = taskOf(flowId, TaskState.TO_BE_PULLED)._id
    ok("task/pull-task", id(taskId) + ("userName" -> JsString("ben")))
    ok("task/start", id(taskId))
    (flowId, taskId)
  }

  @Test def usersPullTheTopTasksUpToTheirMaxQueueSize(): Unit = {
    // The three flows are created in order. The expected ids below show that pulls take tasks in
    // that order.
    val List(first, second, third) = List.fill(3)(create("jobs::pulled")).map(taskOf(_, TaskState.TO_BE_PULLED)._id)
    // Every pull variant gets the flow name added, and the result is the taskId lookup, unwrapped
    // with get.
    def pull(path: String, body: JsObject) = ok(s"task/$path", body ++ Json.obj("fqFlowName" -> "jobs::pulled")) \ "taskId"
    assertEquals(JsString(first.toHexString), pull("pull", Json.obj("taskName" -> "sort", "userName" -> "ann")).get)
    // ann's maxTaskSize is 1, so a second pull answers a null taskId, while pull-for-team refuses
    // with the max q message.
    assertEquals(JsNull, pull("pull", Json.obj("taskName" -> "sort", "userName" -> "ann")).get)
    val (status, refusal) = post("task/pull-for-team", Json.obj("fqFlowName" -> "jobs::pulled", "teamCode" -> "DESK", "taskName" -> "sort", "userName" -> "ann"))
    assertEquals((400, "you have reached the max q of 1"), (status, (refusal \ "message").as[String]))
    assertEquals(JsString(second.toHexString), pull("pull-for-team", Json.obj("teamCode" -> "DESK", "taskName" -> "sort", "userName" -> "ben")).get)
    assertEquals(JsString(third.toHexString), pull("pull-any", Json.obj("userName" -> "ben")).get)
    // All three tasks are taken, so pull-any answers null.
    assertEquals(JsNull, pull("pull-any", Json.obj("userName" -> "ben")).get)
    assertEquals(List(Some("ann"), Some("ben"), Some("ben")), List(first, second, third).map(taskIn(_, TaskState.ALLOCATED).assignedUserName))
  }

  @Test def aSupervisorAssignsReassignsAndTakesBackTasks(): Unit = {
    // supervisor = true distribution leaves tasks in TO_BE_ALLOCATED for a supervisor to assign.
    val List(first, second) = List.fill(2)(create("jobs::supervised")).map(taskOf(_, TaskState.TO_BE_ALLOCATED)._id)
    val byMallory = Json.obj("whoDidItUserName" -> "mallory")
    ok("task/assign", id(first) + ("toUserName" -> JsString("ann")) ++ byMallory)
    assertEquals(Some("ann"), taskIn(first, TaskState.ALLOCATED).assignedUserName)
    ok("task/reassign", id(first) + ("toUserName" -> JsString("ben")) ++ byMallory)
    eventually(TaskEntryQuery()._id.is(first).assignedUserName.is("ben").findOne)
    ok("task/deallocate", id(first) ++ byMallory)
    assertEquals(None, taskIn(first, TaskState.TO_BE_ALLOCATED).assignedUserName)
    // These assigns omit byMallory and still succeed.
    List(first, second).foreach(taskId => ok("task/assign", id(taskId) + ("toUserName" -> JsString("ben"))))
    List(first, second).foreach(taskIn(_, TaskState.ALLOCATED))
    ok("task/deallocate-all", Json.obj("userName" -> "ben") ++ byMallory)
    assertEquals(List(None, None), List(first, second).map(taskIn(_, TaskState.TO_BE_ALLOCATED).assignedUserName))
    // Every allocate, reassign and deallocate event records alice, the user post signs in as, not
    // the mallory named in the bodies.
    assertEquals(Set(Some("alice")), events.collect {
      case e: TaskAllocated if e.taskId == first => e.whoDidItUserName
      case e: TaskReassigned if e.taskId == first => e.whoDidItUserName
      case e: TaskDeallocated if List(first, second).contains(e.taskId) => e.whoDidItUserName
    }.toSet)
  }

  @Test def aStartedTaskIsSavedThenCompletedAndItsOutputReachesTheFlow(): Unit = {
    val (flowId, taskId) = startedTask("jobs::checked")
    // save stores data without completing, giving PARTIALLY_COMPLETED. complete then passes the
    // exit check approved, and the flow ends.
    ok("task/save", id(taskId) + ("dataJson" -> JsString("""{"approved": true}""")))
    taskIn(taskId, TaskState.PARTIALLY_COMPLETED)
    ok("task/complete", id(taskId))
    flowEnded(flowId)
    assertTrue(events.exists { case FlowDocumentUpdated(`flowId`, data) => (Json.parse(data) \ "approved").asOpt[Boolean].contains(true); case _ => false })
  }

  @Test def completingATaskWhoseExitCheckFailsSendsItToExitQ(): Unit = {
    val (_, taskId) = startedTask("jobs::checked")
    // The output lacks approved, so the task goes to EXIT_Q and TaskExitCheckFailed names the
    // missing key.
    ok("task/save-and-complete", id(taskId) + ("outputJson" -> JsString("""{"note": "later"}""")))
    taskIn(taskId, TaskState.EXIT_Q)
    assertTrue(events.contains(TaskExitCheckFailed(taskId, List("approved"))))
  }

  @Test def aSuspendedTaskCannotBeStartedUntilResumed(): Unit = {
    val taskId = taskOf(create("jobs::checked"), TaskState.TO_BE_PULLED)._id
    ok("task/pull-task", id(taskId) + ("userName" -> JsString("ben")))
    ok("task/suspend", id(taskId) + ("reason" -> JsString("on leave")))
    eventually(TaskEntryQuery()._id.is(taskId).suspended.is(true).findOne)
    // While the task is suspended, start fails notSuspended, and after resume it succeeds.
    val (status, refused) = post("task/start", id(taskId))
    assertEquals((400, Set("notSuspended")), (status, (refused \ "require").as[JsObject].keys))
    ok("task/resume", id(taskId))
    ok("task/start", id(taskId))
    taskIn(taskId, TaskState.STARTED)
  }

  @Test def aRaisedExceptionParksTheTaskInExceptionQUntilRescued(): Unit = {
    val (flowId, taskId) = startedTask("jobs::checked")
    ok("task/raise-exception", id(taskId) ++ Json.obj("exceptionSummary" -> "printer jammed", "exceptionDetails" -> "tray 2"))
    taskIn(taskId, TaskState.EXCEPTION_Q)
    // The rescue output supplies approved, so the task leaves EXCEPTION_Q and the flow ends.
    ok("task/rescue", id(taskId) + ("outputJson" -> JsString("""{"approved": true}""")))
    flowEnded(flowId)
  }

  @Test def aTaskInExitQIsRecheckedThenForceCompleted(): Unit = {
    val (flowId, taskId) = startedTask("jobs::checked")
    ok("task/save-and-complete", id(taskId) + ("outputJson" -> JsString("{}")))
    taskIn(taskId, TaskState.EXIT_Q)
    ok("task/recheck", id(taskId))
    // Two failures are expected, one from the completion and one from the recheck, since the
    // output still lacks approved.
    eventually(Some(events.count(_ == TaskExitCheckFailed(taskId, List("approved")))).filter(_ == 2))
    // force-complete bypasses the failing check, and its comment appears in TaskForceCompleted.
    ok("task/force-complete", id(taskId) + ("comment" -> JsString("approved by phone")))
    flowEnded(flowId)
    assertTrue(events.contains(TaskForceCompleted("review", taskId, flowId, Some("approved by phone"))))
  }

  @Test def aFailedSelfTaskIsRetried(): Unit = {
    val flowId = create("jobs::automatic")
    // The first run of compute throws, which puts the task in EXCEPTION_Q. The retry runs it
    // again, it succeeds and the flow ends.
    val taskId = taskOf(flowId, TaskState.EXCEPTION_Q)._id
    ok("task/retry", id(taskId))
    flowEnded(flowId)
  }

  @Test def aCancelledTaskLetsTheFlowGoOn(): Unit = {
    val flowId = create("jobs::checked")
    val taskId = taskOf(flowId, TaskState.TO_BE_PULLED)._id
    // The recorded canceller is alice and not the whoDidIt in the body, and cancelling the only
    // task still lets the flow end.
    ok("task/cancel", id(taskId) + ("reason" -> JsString("duplicate")) + ("whoDidIt" -> JsString("mallory")))
    flowEnded(flowId)
    assertTrue(events.exists { case e: TaskCancelled => e.taskId == taskId && e.reason.contains("duplicate") && e.whoDidIt.contains("alice"); case _ => false })
  }
}

/** The SELF task jobs::automatic.compute: fails the first time it runs for a task, then succeeds. */
class FailingOnceTask extends SelfTaskImpl {
  def execute(taskId: Id, input: JsonData): JsonData =
    // add returns true only the first time an id enters the set. So the first run for a task
    // throws, and every later run returns computed true.
    if (FailingOnceTask.failedSet.add(taskId)) throw new IllegalStateException("service down")
    else JsonData(Json.obj("computed" -> true))
}

object FailingOnceTask {
  /**
   * The companion holds one set that is shared by every instance and never cleared. Its concurrent
   * key set makes add atomic across threads.
   */
  private val failedSet = java.util.concurrent.ConcurrentHashMap.newKeySet[Id]()
}
