/*
 * Drives the flow endpoints of a test server over HTTP and checks each result in the database
 * rows, the stream events or the refusal body. Each test creates its own flows from the
 * companion's settings. In those settings jobs::order, jobs::defaulted, jobs::held and
 * jobs::heldall share the nets main and second, and jobs::parent starts jobs::order as a child.
 * The helpers wait through eventually because the server moves flows on after it replies. A
 * refusal is compared as its status together with the set of keys under require, which name the
 * failed constraints.
 */
package cytevo

import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeymongo.flowentry.{FlowEntryQuery, FlowEntryRow}
import com.quamevex.valeymongo.taskentry.{TaskEntryQuery, TaskEntryRow}
import com.quamevex.valeystream.stream._
import cytevo.ValeyServerTestNode._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, Json}

/** The flow jobs over HTTP: create, stall and release, default net, cancel, unblock, reset, fire a connector. */
class FlowJobsTest {
  // This runs in the constructor, and JUnit 5 builds a fresh instance for each test method, so
  // start is called before every test.
  ValeyServerTestNode.start(FlowJobsTest.settings)

  /**
   * None asks for a create without a net, which is how the default-net test reaches the default.
   */
  private def create(fqFlowName: String, net: Option[String] = Some("main")): ObjectId =
    createFlow("fqFlowName" -> fqFlowName, "netName" -> net)
  /** A flow whose net's exit check fails at once: it waits in EXIT_Q. */
  private def inExitQ(): ObjectId = {
    // In the net checked, START leads only to the NOP task skip and END waits on skip. The flow
    // therefore reaches its end without signed and fails the exit check.
    val flowId = create("jobs::order", Some("checked"))
    flowIn(flowId, FlowState.EXIT_Q)
    flowId
  }
  /**
   * Returns the row only once the flow is in the given state, so it also serves as a wait for that
   * state.
   */
  private def flowIn(flowId: ObjectId, state: FlowState): FlowEntryRow =
    eventually(FlowEntryQuery()._id.is(flowId).state.is(state).findOne)
  private def task(flowId: ObjectId, taskName: String): TaskEntryRow =
    eventually(TaskEntryQuery().flowEntry_oid.is(flowId).taskName.is(taskName).state.is(TaskState.TO_BE_PULLED).findOne)
  /**
   * Only isDefinedAt is used, so the pattern's body never runs.
   */
  private def event(found: PartialFunction[ValeyStreamEvent, Unit]): Unit = eventually(events.find(found.isDefinedAt))
  /** The status and the failed constraints of a refused post. */
  private def refused(path: String, body: JsObject): (Int, Set[String]) = {
    val (status, reply) = post(path, body)
    (status, (reply \ "require").asOpt[JsObject].fold(Set.empty[String])(_.keys.toSet))
  }
  private def id(flowId: ObjectId) = Json.obj("flowId" -> flowId.toHexString)

  // create

  @Test def createStartsTheFlowInItsNetWithTheStartTasks(): Unit = {
    val flowId = create("jobs::order", Some("second"))
    assertEquals("second", flowIn(flowId, FlowState.CREATED).netName)
    task(flowId, "approve")
  }

  @Test def createRefusesATeamNotWorkingTheFlow(): Unit =
    // Only team JOBS lists jobs::order, so team OTHER fails teamCodeMatches.
    assertEquals((400, Set("teamCodeMatches")), refused("flow/create", Json.obj("fqFlowName" -> "jobs::order", "netName" -> "main", "teamCode" -> "OTHER")))

  // create without a net takes the default net, which can be set and unset

  @Test def createWithoutANetTakesTheDefaultNetWhileOneIsSet(): Unit = {
    val withoutNet = Json.obj("fqFlowName" -> "jobs::defaulted")
    // With no net in the body and no default set, both netNamePresent and netExists fail.
    assertEquals((400, Set("netNamePresent", "netExists")), refused("flow/create", withoutNet))
    assertEquals(200, post("flow/set-default-net-name", withoutNet ++ Json.obj("netName" -> "second"))._1)
    assertEquals("second", flowIn(create("jobs::defaulted", None), FlowState.CREATED).netName)
    // After the unset, the same refusal returns, so the default can be cleared again.
    assertEquals(200, post("flow/unset-default-net-name", withoutNet)._1)
    assertEquals((400, Set("netNamePresent", "netExists")), refused("flow/create", withoutNet))
  }

  // stall and release

  @Test def aStalledNetHoldsNewFlowsUntilReleased(): Unit = {
    val net = Json.obj("fqFlowName" -> "jobs::held", "netName" -> "main")
    // A stall holds one net only: held on main stays STALLED while other, on second, still gets
    // approve.
    assertEquals(200, post("flow/stall", net)._1)
    val held = create("jobs::held")
    val other = create("jobs::held", Some("second"))
    flowIn(held, FlowState.STALLED)
    task(other, "approve")
    assertEquals(200, post("flow/release", net)._1)
    flowIn(held, FlowState.CREATED)
    task(held, "approve")
  }

  @Test def stallAllHoldsEveryNetAndTheFlowsLeaveOneByOneOrAllTogether(): Unit = {
    val flowName = Json.obj("fqFlowName" -> "jobs::heldall")
    // stall-all takes just the flow name, so second, created on net second, is held as well.
    assertEquals(200, post("flow/stall-all", flowName)._1)
    val (first, second, third) = (create("jobs::heldall"), create("jobs::heldall", Some("second")), create("jobs::heldall"))
    flowIn(third, FlowState.STALLED)
    // release-one frees only the given flow, and second stays STALLED until release-all.
    assertEquals(200, post("flow/release-one", id(first))._1)
    task(first, "approve")
    flowIn(second, FlowState.STALLED)
    assertEquals(200, post("flow/release-all", flowName)._1)
    task(second, "approve")
    task(third, "approve")
  }

  @Test def releaseRefusesWhatIsNotStalled(): Unit = {
    val net = Json.obj("fqFlowName" -> "jobs::order", "netName" -> "second")
    assertEquals((400, Set("stalled")), refused("flow/release", net))
    assertEquals((400, Set("flowIdStalled")), refused("flow/release-one", id(create("jobs::order"))))
  }

  // cancel

  @Test def cancelCancelsTheOpenTasksAndEndsTheFlow(): Unit = {
    val flowId = create("jobs::order")
    val taskId = task(flowId, "approve")._id
    // The event expects alice as the canceller even though the body names no user, so the
    // canceller comes from the user that post signs in with.
    assertEquals(200, post("flow/cancel", id(flowId) ++ Json.obj("reason" -> "not needed"))._1)
    event { case e: TaskCancelled if e.taskId == taskId => }
    event { case FlowCancelled(`flowId`, Some("not needed"), Some("alice"), _) => }
    event { case FlowEnded(`flowId`) => }
  }

  @Test def cancelIfPossibleRefusesAFlowNotPendingCancel(): Unit =
    assertEquals((400, Set("flowPendingCancelled")), refused("flow/cancel-if-possible", id(inExitQ())))

  // unblock a flow in EXIT_Q

  @Test def recheckKeepsAFlowInExitQWhileItsCheckFails(): Unit = {
    val flowId = inExitQ()
    assertEquals(200, post("flow/recheck", id(flowId))._1)
    // Two failures are expected: one from first entering EXIT_Q and one from the recheck, because
    // signed is still missing.
    eventually(Some(events.count { case FlowExitCheckFailed(`flowId`, List("signed")) => true; case _ => false }).filter(_ == 2))
    flowIn(flowId, FlowState.EXIT_Q)
  }

  @Test def rescueMergesTheDocumentAndCompletesTheFlow(): Unit = {
    val flowId = inExitQ()
    // documentJson is merged into the flow document, and signed true lets the exit check pass.
    assertEquals(200, post("flow/rescue", id(flowId) ++ Json.obj("documentJson" -> """{"signed": true}"""))._1)
    event { case FlowCompleted(`flowId`) => }
    event { case FlowEnded(`flowId`) => }
  }

  @Test def forceCompleteEndsAFlowInExitQ(): Unit = {
    val flowId = inExitQ()
    assertEquals(200, post("flow/force-complete", id(flowId) ++ Json.obj("comment" -> "signed on paper"))._1)
    event { case FlowForceCompleted(`flowId`, Some("signed on paper")) => }
    event { case FlowEnded(`flowId`) => }
  }

  @Test def forceCompleteRefusesAFlowNotInExitQ(): Unit =
    assertEquals((400, Set("flowInExitQ")), refused("flow/force-complete", id(create("jobs::order"))))

  // reset a child flow

  @Test def resetReplacesAChildFlowUnderTheSameParentTask(): Unit = {
    val parentId = create("jobs::parent")
    // The child is found through its parentTaskEntry_oid, which points at the FLOW task child.
    val parentTaskId = eventually(TaskEntryQuery().flowEntry_oid.is(parentId).taskName.is("child").findOne)._id
    val childId = eventually(FlowEntryQuery().parentTaskEntry_oid.is(parentTaskId).findOne)._id
    task(childId, "approve")
    val (status, reply) = post("flow/reset", id(childId) ++ Json.obj("reason" -> "wrong data"))
    assertEquals(200, status)
    val newChildId = new ObjectId((reply \ "newFlowId").as[String])
    event { case FlowReset(`childId`, _) => }
    assertEquals(Some(parentTaskId), flowIn(newChildId, FlowState.CREATED).parentTaskEntry_oid)
    task(newChildId, "approve")
  }

  @Test def resetRefusesARootFlow(): Unit =
    assertEquals((400, Set("mustBeAChildFlow")), refused("flow/reset", id(create("jobs::order"))))

  // fire a connector by hand

  @Test def fireConnectorIfPossibleFiresAConnectorNotWaitingForTasks(): Unit = {
    val flowId = create("jobs::order")
    assertEquals(200, post("flow/fire-connector-if-possible", id(flowId) ++ Json.obj("connectorName" -> "EXTRA"))._1)
    task(flowId, "review")
  }

  @Test def fireConnectorIfPossibleRefusesAConnectorWaitingForTasksWhichForceFireFires(): Unit = {
    val flowId = create("jobs::order")
    val end = id(flowId) ++ Json.obj("connectorName" -> "END")
    // END waits on approve, so the conditional fire fails canBeFired, while force-fire fires END
    // anyway.
    assertEquals((400, Set("canBeFired")), refused("flow/fire-connector-if-possible", end))
    assertEquals(200, post("flow/force-fire-connector", end)._1)
    event { case FlowCompleted(`flowId`) => }
  }

  // the flow supervisor's actions

  @Test def theFlowSupervisorsActionsRefuseASignedInUserWhoIsNotItsSupervisor(): Unit = {
    val flowId = inExitQ()
    val flow = id(flowId)
    val flowName = Json.obj("fqFlowName" -> "jobs::order")
    // bob is in no team, so each action must answer 403; alice, post's default user, is the
    // FlowSupervisor of JOBS.
    for ((path, body) <- List("flow/cancel" -> flow, "flow/cancel-if-possible" -> flow, "flow/change-priority" -> (flow ++ Json.obj("priority" -> 3)),
        "flow/fire-connector-if-possible" -> (flow ++ Json.obj("connectorName" -> "EXTRA")), "flow/force-fire-connector" -> (flow ++ Json.obj("connectorName" -> "END")),
        "flow/force-complete" -> flow, "flow/rescue" -> (flow ++ Json.obj("documentJson" -> "{}")), "flow/reset" -> flow,
        "flow/set-default-net-name" -> (flowName ++ Json.obj("netName" -> "second")), "flow/unset-default-net-name" -> flowName))
      assertEquals(403, post(path, body, user = Some("bob"))._1, path)
    // Priority is still 1, which shows that the refused change-priority left the flow untouched.
    assertEquals(1, flowIn(flowId, FlowState.EXIT_Q).priority)
  }
}

object FlowJobsTest {
  /**
   * In main, EXTRA has no inbound tasks, so it can fire at once and start review.
   */
  private val orderNets = """
      { name = main, connectors = [
          { name = START, outbound = [approve] }
          { name = EXTRA, outbound = [review] }
          { name = END, inbound = [approve] } ] }
      { name = second, connectors = [ { name = START, outbound = [approve] }, { name = END, inbound = [approve] } ] }"""
  private val orderTasks = """
      { name = approve, type = MANUAL, distribution { user = true, roleName = approver } }
      { name = review, type = MANUAL, distribution { user = true, roleName = approver } }"""
  private def orderFlow(name: String) = s"""{ name = "$name", nets = [ $orderNets ], tasks = [ $orderTasks ] }"""

  /**
   * The teams JSON sits in a HOCON triple-quoted string, which is written as \"\"\" inside this
   * triple-quoted interpolation.
   */
  val settings: String = s"""
    smile.flows = [
      { name = "jobs::order"
        nets = [ $orderNets
          { name = checked, exitCheck = [signed], connectors = [ { name = START, outbound = [skip] }, { name = END, inbound = [skip] } ] } ]
        tasks = [ $orderTasks
          { name = skip, type = NOP } ] }
      ${orderFlow("jobs::defaulted")}
      ${orderFlow("jobs::held")}
      ${orderFlow("jobs::heldall")}
      { name = "jobs::parent"
        nets = [ { name = main, connectors = [ { name = START, outbound = [child] }, { name = END, inbound = [child] } ] } ]
        tasks = [ { name = child, type = FLOW, childFlow = "jobs::order", childNets = [main] } ] }
    ]
    ResourceConnector.teams = \"\"\"[
      {"teamCode": "JOBS", "fqFlowNames": ["jobs::order", "jobs::defaulted", "jobs::held", "jobs::heldall", "jobs::parent"],
       "members": [{"userName": "alice", "role": "approver", "maxTaskSize": 100}, {"userName": "alice", "role": "FlowSupervisor", "maxTaskSize": 0}]}
    ]\"\"\"
  """
}
