/*
 * Drives one manual approval flow end to end through the queued command set. The test starts the
 * test node, creates a `demo::approval` flow and waits for its task to reach `TO_BE_PULLED`. It
 * then pulls, starts and saves-and-completes that task, and finally waits for the flow to end.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.ValeyDomainTestNode._
import com.quamevex.valeydomain.commandset.task.{PullTaskCommand, SaveAndCompleteCommand, StartCommand, TaskCommandSet}
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import org.junit.jupiter.api.Test

/** The command-set API as the program joins it: the queues started, every command sent with sendToQ. */
class EngineTest {
  ValeyDomainTestNode.start()

  @Test def aFlowWhoseManualTaskIsPulledStartedAndCompletedEnds(): Unit = {
    val flowId = create("demo::approval")
    val taskId = taskIn(TaskState.TO_BE_PULLED, TaskEntryQuery().flowEntry_oid.is(flowId))._id
    val taskCommandSet = Smile.grab[TaskCommandSet]
    // `reply` waits for each command's answer before the next is sent, so pull, start and complete
    // reach the queue in that order.
    reply(taskCommandSet.sendToQ(PullTaskCommand.Input(taskId, "bob")))
    reply(taskCommandSet.sendToQ(StartCommand.Input(taskId)))
    reply(taskCommandSet.sendToQ(SaveAndCompleteCommand.Input(taskId, """{"decision": "yes"}""")))
    flowEnded(flowId)
  }
}
