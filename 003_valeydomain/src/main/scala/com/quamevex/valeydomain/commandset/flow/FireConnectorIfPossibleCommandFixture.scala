/*
 * Supplies the test chain for FireConnectorIfPossibleCommand. given turns varargs events into a
 * List inside a Given, when attaches an input and the print list, and the Checker sends these and
 * the command object on to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class FireConnectorIfPossibleCommandFixture() extends CommandFixture {
  type GivenType = FireConnectorIfPossibleCommandGiven

  def given(events: Event*): FireConnectorIfPossibleCommandGiven = new FireConnectorIfPossibleCommandGiven(List(events: _*))

  /**
   * A convenience for tests that need no history: the Given is built from zero events.
   */
  def checker(input: FireConnectorIfPossibleCommand.Input): FireConnectorIfPossibleCommandChecker = given().when(input)
}

class FireConnectorIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = FireConnectorIfPossibleCommandTypes
  type ActualCommandChecker = FireConnectorIfPossibleCommandChecker

  override def when(input: FireConnectorIfPossibleCommand.Input): FireConnectorIfPossibleCommandChecker = {
    new FireConnectorIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

/**
 * Has an empty body. The generic argument FireConnectorIfPossibleCommandTypes and the command
 * object passed up must refer to the same command.
 */
class FireConnectorIfPossibleCommandChecker(givenEvents: List[Event], input: FireConnectorIfPossibleCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[FireConnectorIfPossibleCommandTypes](FireConnectorIfPossibleCommand, givenEvents, input, generalPrintList) {
}
