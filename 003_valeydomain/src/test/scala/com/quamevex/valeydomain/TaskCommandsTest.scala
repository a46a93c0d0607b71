/*
 * Checks task commands through their fixtures. Each test uses a flow with one manual `approve`
 * task, built from `FlowCreated` and `TaskCreated` events. Precondition failures come back as a
 * map from constraint name to `failed:<name>`. Raised events are compared in order and can be
 * applied to the node to check the task logic's view of the task.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.quamevex.valeydomain.commandset.task._
import com.quamevex.valeydomain.domainlogic.TaskDomainLogic
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class TaskCommandsTest {
  ValeyDomainTestNode.start()

  /**
   * JUnit 5 makes a new instance per test method by default, so each test gets fresh ids.
   */
  private val flowId = new ObjectId()
  private val taskId = new ObjectId()
  private val flowAndTaskCreated = List(
    FlowCreated(flowId = flowId, fqFlowName = "demo::approval", netName = "main", priority = 1, documentData = "{}",
      cid = flowId.toString, displayId = flowId.toString),
    TaskCreated(fqFlowName = "demo::approval", flowId = flowId, taskId = taskId, index = 0, taskName = "approve",
      taskType = "MANUAL", priority = 1, inputData = "{}", displayId = taskId.toString))

  @Test def pullRefusesATaskNotToBePulled(): Unit = {
    val fixture = new PullTaskCommandFixture()
    // A task only created, not yet to be pulled, fails the `taskState` check.
    assertEquals(Map("taskState" -> "failed:taskState"),
      fixture.given(flowAndTaskCreated: _*).when(PullTaskCommand.Input(taskId, "bob")).preFailures)
    // After a `TaskToBePulled` event, pulling for bob raises `TaskAllocated` to bob.
    assertEquals(List(TaskAllocated(flowId, taskId, "bob", Some("bob"))),
      fixture.given(TaskToBePulled(flowId, taskId)).when(PullTaskCommand.Input(taskId, "bob")).raisedEvents)
  }

  @Test def commandsOnAnUnknownFlowOrTaskReportTheFailedConstraint(): Unit = {
    val unknownTaskId = new ObjectId()
    // An unknown task id fails `taskIdExists`.
    assertEquals(Map("taskIdExists" -> "failed:taskIdExists"), new AssignCommandFixture().checker(AssignCommand.Input(unknownTaskId, "bob")).preFailures)
    assertTrue(new PullForTeamCommandFixture().checker(PullForTeamCommand.Input("T1", "demo::unknown", "approve", "bob")).preFailures.contains("flowNameExists"))
    assertTrue(new NextInlineForTeamCommandFixture().checker(NextInlineForTeamCommand.Input("T1", "demo::unknown", "approve", "bob")).preFailures.contains("flowNameExists"))
  }

  @Test def saveAndCompleteWithAFailingExitCheckGoesToExitQ(): Unit = {
    val checker = new SaveAndCompleteCommandFixture()
      .given(flowAndTaskCreated ++ List(TaskAllocated(flowId, taskId, "bob"), TaskStarted(taskId, flowId, "approve")): _*)
      .when(SaveAndCompleteCommand.Input(taskId, """{"comment": "later"}"""))
    // The output is saved re-serialized; the check then fails because it lacks `decision`.
    assertEquals(List(TaskOutputSaved(taskId, """{"comment":"later"}"""), TaskExitCheckFailed(taskId, List("decision"))), checker.raisedEvents)
    // Applying the events lets the task logic see the task in the exit queue.
    ValeyDomainTestNode.apply(checker.raisedEvents)
    assertTrue(Smile.grab[TaskDomainLogic].isInExitQ(taskId))
  }
}
