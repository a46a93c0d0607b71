/*
 * Builds test checkers for ReassignCommand in two steps. given records the events assumed to have
 * happened already, then when on the resulting Given adds the Input and returns a
 * ReassignCommandChecker bound to ReassignCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.ReassignCommand.Input

class ReassignCommandFixture  extends CommandFixture  {
  type GivenType = ReassignCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new ReassignCommandGiven(List(events:_*))

  def checker(input: Input) = given().when(input)
}

class ReassignCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = ReassignCommandTypes

  type ActualCommandChecker = ReassignCommandChecker
  /**
   * The print list inherited from CommandGiven is read here as a List and passed on together with
   * the given events.
   */
  override def when(input: Input) = new ReassignCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReassignCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[ReassignCommandTypes](ReassignCommand, givenEvents, input, generalPrintList)
