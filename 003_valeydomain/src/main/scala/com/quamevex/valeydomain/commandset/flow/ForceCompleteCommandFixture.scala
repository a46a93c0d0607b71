/*
 * Sets up given/when checks for ForceCompleteCommand. A Given carries the prior events, and when
 * creates the Checker that feeds ForceCompleteCommand, the events, the input and the print list to
 * CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class ForceCompleteCommandFixture() extends CommandFixture {
  type GivenType = ForceCompleteCommandGiven

  def given(events: Event*): ForceCompleteCommandGiven = new ForceCompleteCommandGiven(List(events: _*))

  def checker(input: ForceCompleteCommand.Input): ForceCompleteCommandChecker = given().when(input)
}

class ForceCompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ForceCompleteCommandTypes
  type ActualCommandChecker = ForceCompleteCommandChecker

  /**
   * Overrides the base when, binding the input and returning the concrete
   * ForceCompleteCommandChecker rather than a general one.
   */
  override def when(input: ForceCompleteCommand.Input): ForceCompleteCommandChecker = {
    new ForceCompleteCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class ForceCompleteCommandChecker(givenEvents: List[Event], input: ForceCompleteCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[ForceCompleteCommandTypes](ForceCompleteCommand, givenEvents, input, generalPrintList) {
}
