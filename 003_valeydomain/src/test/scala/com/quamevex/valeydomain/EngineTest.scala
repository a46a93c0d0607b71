package com.quamevex.valeydomain

import com.iteration3.Smile
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.commandset.flow.{CreateCommand, FlowCommandSet}
import com.quamevex.valeydomain.commandset.task.{PullTaskCommand, SaveAndCompleteCommand, StartCommand, TaskCommandSet}
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowEnded
import org.junit.jupiter.api.Test

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

class EngineTest {
  ValeyDomainTestNode.start()

  private def reply[T](future: Future[T]): T = Await.result(future, 30.seconds)

  private def eventually[T](found: => Option[T]): T = {
    val deadline = 30.seconds.fromNow
    Iterator.continually { Thread.sleep(50); found }.find(_.isDefined || deadline.isOverdue())
      .flatten.getOrElse(throw new AssertionError("not reached within 30 seconds"))
  }

  @Test def aFlowWhoseManualTaskIsPulledStartedAndCompletedEnds(): Unit = {
    val flowId = reply(Smile.grab[FlowCommandSet].sendToQ(CreateCommand.Input("demo::approval", Some("main")))).flowId
    val taskId = eventually(TaskEntryQuery().flowEntry_oid.is(flowId).state.is(TaskState.TO_BE_PULLED).findOne)._id
    val taskCommandSet = Smile.grab[TaskCommandSet]
    reply(taskCommandSet.sendToQ(PullTaskCommand.Input(taskId, "bob")))
    reply(taskCommandSet.sendToQ(StartCommand.Input(taskId)))
    reply(taskCommandSet.sendToQ(SaveAndCompleteCommand.Input(taskId, """{"decision": "yes"}""")))
    eventually(ValeyStreamWriter.readEventList(0L, 100000).map(_._1).find(_ == FlowEnded(flowId)))
  }
}
