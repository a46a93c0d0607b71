/*
 * Connects ChangePriorityCommand to the given/when test framework. The Given holds the events that
 * happened before, when binds the command input, and the Checker forwards the command object and
 * everything gathered to CommandChecker under ChangePriorityCommandTypes.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class ChangePriorityCommandFixture() extends CommandFixture {
  type GivenType = ChangePriorityCommandGiven

  def given(events: Event*): ChangePriorityCommandGiven = new ChangePriorityCommandGiven(List(events: _*))

  def checker(input: ChangePriorityCommand.Input): ChangePriorityCommandChecker = given().when(input)
}

/**
 * The two type members tie this Given to ChangePriorityCommandTypes and to its own Checker, so its
 * when must return ChangePriorityCommandChecker.
 */
class ChangePriorityCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ChangePriorityCommandTypes
  type ActualCommandChecker = ChangePriorityCommandChecker

  override def when(input: ChangePriorityCommand.Input): ChangePriorityCommandChecker = {
    new ChangePriorityCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

/**
 * Only its constructor arguments matter here: it forwards them unchanged to CommandChecker,
 * together with ChangePriorityCommand.
 */
class ChangePriorityCommandChecker(
                                    givenEvents: List[Event],
                                    input: ChangePriorityCommand.Input,
                                    generalPrintList: List[() => Any]
                                  ) extends CommandChecker[ChangePriorityCommandTypes](
  ChangePriorityCommand, givenEvents, input, generalPrintList) {
}
