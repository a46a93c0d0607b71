/*
 * Sets up given-when checks for AllocateTaskCommand. The fixture's given wraps prior events in a
 * Given, when pairs them with an input, and the resulting checker passes events, input and print
 * callbacks to the generic CommandChecker for AllocateTaskCommand.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class AllocateTaskCommandFixture extends CommandFixture {
  type GivenType = AllocateTaskCommandGiven
  def given(events: Event*) = new AllocateTaskCommandGiven(List(events: _*))
  /**
   * A checker with an empty event history, the same as given() followed by when(input).
   */
  def checker(input: AllocateTaskCommand.Input) = given().when(input)
}

class AllocateTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AllocateTaskCommandTypes
  type ActualCommandChecker = AllocateTaskCommandChecker

  override def when(input: AllocateTaskCommand.Input) =
    new AllocateTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AllocateTaskCommandChecker(
  givenEvents: List[Event],
  input: AllocateTaskCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[AllocateTaskCommandTypes](AllocateTaskCommand)(
    givenEvents, input, generalPrintList)
