/*
 * Sets up given/when checks for ForceCompleteCommand. given(events) stores the earlier events in
 * call order and when(input) adds the command input. The resulting ForceCompleteCommandChecker
 * passes the events, the input and the print callbacks to the generic CommandChecker fixed to
 * ForceCompleteCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.Input

class ForceCompleteCommandFixture extends CommandFixture {

  type GivenType = ForceCompleteCommandGiven

  def given(events: Event*): ForceCompleteCommandGiven =
    new ForceCompleteCommandGiven(List(events: _*))

  def checker(input: Input): ForceCompleteCommandChecker = {
    given().when(input)
  }
}

class ForceCompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ForceCompleteCommandTypes
  type ActualCommandChecker = ForceCompleteCommandChecker

  override def when(
    input: Input
  ): ForceCompleteCommandChecker = {
    // generalPrintList comes from CommandGiven and is turned into a List with toList before the
    // checker receives it.
    new ForceCompleteCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class ForceCompleteCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[ForceCompleteCommandTypes](
      ForceCompleteCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
