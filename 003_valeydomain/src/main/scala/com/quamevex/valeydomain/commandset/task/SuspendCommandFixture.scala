/*
 * Given/when harness for SuspendCommand. The fixture turns varargs events into a List for
 * SuspendCommandGiven. The Given's when builds a SuspendCommandChecker, which forwards
 * SuspendCommand, the events, the input and the print list to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class SuspendCommandFixture extends CommandFixture {
  type GivenType = SuspendCommandGiven

  def given(events: Event*) = new SuspendCommandGiven(List(events: _*))

  /**
   * Checks against an empty event history.
   */
  def checker(input: SuspendCommand.Input) = given().when(input)
}

class SuspendCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = SuspendCommandTypes
  type ActualCommandChecker = SuspendCommandChecker

  override def when(input: SuspendCommand.Input) =
    new SuspendCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SuspendCommandChecker(
  givenEvents: List[Event],
  	input:       SuspendCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SuspendCommandTypes](
  SuspendCommand,
  givenEvents,
  input,
  generalPrintList
)
