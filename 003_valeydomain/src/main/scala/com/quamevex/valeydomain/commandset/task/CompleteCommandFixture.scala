/*
 * Chains given events and an Input into a CommandChecker for CompleteCommand, using the same
 * given/when split as the other command fixtures in this package.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.CompleteCommand.Input

class CompleteCommandFixture extends CommandFixture {
  /**
   * Binds the fixture's GivenType to CompleteCommandGiven, the class that given constructs below.
   */
  type GivenType = CompleteCommandGiven

  def given(events: Event*) = new CompleteCommandGiven(List(events: _*))

  def checker(input: Input): CompleteCommandChecker = given().when(input)
}

class CompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CompleteCommandTypes
  type ActualCommandChecker = CompleteCommandChecker

  override def when(input: Input) = new CompleteCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CompleteCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[CompleteCommandTypes](CompleteCommand, givenEvents, input, generalPrintList)
