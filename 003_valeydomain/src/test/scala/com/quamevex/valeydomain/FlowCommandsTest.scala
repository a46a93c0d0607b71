/*
 * Checks flow commands through their fixtures, without the queue. `checker(input)` evaluates the
 * preconditions of `CreateCommand`. `given(events).when(input)` replays events and then runs the
 * command, exposing `output` and `raisedEvents`. The last test also applies the raised events to
 * the node and checks that the flow logic sees the flow as pending cancelled.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.quamevex.valeydomain.commandset.flow.{CreateCommand, CreateCommandFixture}
import com.quamevex.valeydomain.commandset.flowinternal.{CancelFlowCommand, CancelFlowCommandFixture}
import com.quamevex.valeydomain.domainlogic.FlowDomainLogic
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class FlowCommandsTest {
  ValeyDomainTestNode.start()

  @Test def createRefusesAnUnknownFlowNetOrTeam(): Unit = {
    // Returns only the names of the failed preconditions.
    def failures(input: CreateCommand.Input) = new CreateCommandFixture().checker(input).preFailures.keySet
    assertTrue(failures(CreateCommand.Input("demo::unknown", Some("main"))).contains("flowNameExists"))
    // With no net name, the net check fails along with the unknown flow name.
    assertEquals(Set("flowNameExists", "netNamePresent"), failures(CreateCommand.Input("demo::unknown", None)))
    assertEquals(Set("netExists"), failures(CreateCommand.Input("demo::approval", Some("nowhere"))))
    assertEquals(Set("teamCodeMatches"), failures(CreateCommand.Input("demo::approval", Some("main"), teamCode = Some("T9"))))
    // An empty set means every precondition passed for a known flow, net and matching team `T1`.
    assertEquals(Set(), failures(CreateCommand.Input("demo::approval", Some("main"), teamCode = Some("T1"))))
  }

  @Test def createStallsOnAStalledNet(): Unit = {
    // With the `side` net stalled, creation must raise only `FlowStalled`.
    val checker = new CreateCommandFixture().given(FlowStallNetSet("demo::approval", "side"))
      .when(CreateCommand.Input("demo::approval", Some("side"), initDocument = """{"amount": 5}"""))
    val flowId = checker.output.get.flowId
    // The document is stored re-serialized, so `{"amount": 5}` becomes `{"amount":5}`. `cid` and
    // `displayId` both default to the flow id's string.
    assertEquals(List(FlowStalled(flowId = flowId, fqFlowName = "demo::approval", netName = "side", netLabel = Some("side"),
      priority = 1, documentData = """{"amount":5}""", cid = flowId.toString, displayId = flowId.toString)), checker.raisedEvents)
  }

  @Test def cancelOfAFlowWithOpenTasksGoesToPendingCancelled(): Unit = {
    val flowId = new ObjectId()
    val taskId = new ObjectId()
    // Fresh ids keep the fixture apart from stored state. The given events build a flow with one
    // open manual task.
    val checker = new CancelFlowCommandFixture().given(FlowCreated(flowId = flowId, fqFlowName = "demo::approval", netName = "main",
      priority = 1, documentData = "{}", cid = flowId.toString, displayId = flowId.toString), TaskCreated(fqFlowName = "demo::approval", flowId = flowId,
      taskId = taskId, index = 0, taskName = "approve", taskType = "MANUAL", priority = 1, inputData = "{}", displayId = taskId.toString))
      .when(CancelFlowCommand.Input(flowId, Some("no longer needed"), sourceId = flowId))
    // The flow goes to pending cancelled first, then a cancel request carrying the reason is
    // raised for the open task.
    assertEquals(List(FlowPendingCancelled(flowId, flowId), TaskCancelRequested(taskId, Some("no longer needed"), None, flowId)), checker.raisedEvents)
    // Applying the events to the node lets the domain logic see the new state.
    ValeyDomainTestNode.apply(checker.raisedEvents)
    assertTrue(Smile.grab[FlowDomainLogic].isInPendingCancelled(flowId))
  }
}
