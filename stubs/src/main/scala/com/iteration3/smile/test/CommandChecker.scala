// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.test

import scala.collection.mutable.ListBuffer
import com.iteration3.Smile
import com.iteration3.smile.TimeService
import com.iteration3.smile.domain.command.{Command, CommandTypes}
import com.iteration3.smile.stream.{Event, EventContext}

/** Builds the given phase of a command check: `given(pastEvents: _*).when(input)`. */
trait CommandFixture {
  type GivenType <: CommandGiven
}

/** The past events of a command check; `when(input)` gives the checker of running the command on them. */
trait CommandGiven {
  type ActualCommandTypes <: CommandTypes
  type ActualCommandChecker <: CommandChecker[ActualCommandTypes]

  /** Thunks the checker prints after the command has run. */
  val generalPrintList: ListBuffer[() => Any] = ListBuffer()

  def when(input: ActualCommandTypes#Input): ActualCommandChecker
}

/**
 * Applies the given events to the read models through the command's stream handler, then runs the
 * command on the input, on first read of its outcome. A passing Pre runs prod, whose events are
 * not written anywhere; a failing one runs nothing.
 */
class CommandChecker[T <: CommandTypes](command: Command[T], givenEvents: List[Event], input: T#Input, generalPrintList: List[() => Any]) {
  def this(command: Command[T])(givenEvents: List[Event], input: T#Input, generalPrintList: List[() => Any])(implicit d: DummyImplicit) =
    this(command, givenEvents, input, generalPrintList)

  private lazy val outcome: Either[Map[String, String], (T#EventRaised, T#Output)] = {
    val handler = command.streamHandler.get
    val timestamp = Smile.grab[TimeService]().now
    givenEvents.zipWithIndex.foreach { case (event, index) => handler.handleGeneric(event, EventContext(index + 1L, timestamp, None), null) }
    val domainLogicRef = command.createDomainLogicRef
    val pre = command.createPre(input, domainLogicRef)
    if (pre.require.isEmpty) pre.forceCompute()
    val result = if (pre.require.nonEmpty) Left(pre.require) else Right(command.prod(pre, domainLogicRef))
    generalPrintList.foreach(print => println(print()))
    result
  }

  /** The failed pre-conditions, constraint name to failure; empty when the Pre passed. */
  def preFailures: Map[String, String] = outcome.left.getOrElse(Map.empty)

  /** The output, None when the Pre failed. */
  def output: Option[T#Output] = outcome.right.toOption.map(_._2)

  /** The raised events in order, Options and Lists opened up; empty when the Pre failed. */
  def raisedEvents: List[Event] = outcome.right.toOption.map { case (eventRaised, _) => Command.flattenEvents(eventRaised.eventList) }.getOrElse(Nil)
}
