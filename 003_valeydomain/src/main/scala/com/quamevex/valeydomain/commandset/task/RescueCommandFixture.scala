/*
 * Connects RescueCommand to the command test helpers by going from fixture to Given to checker.
 * The last step supplies CommandChecker with RescueCommand, the given events, the Input and the
 * print list.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.RescueCommand.Input

class RescueCommandFixture  extends CommandFixture  {
  type GivenType = RescueCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new RescueCommandGiven(List(events:_*))

  /**
   * With no events passed to given, the checker starts from an empty event list.
   */
  def checker(input: Input) = given().when(input)
}

class RescueCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = RescueCommandTypes

  type ActualCommandChecker = RescueCommandChecker
  override def when(input: Input) = new RescueCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RescueCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[RescueCommandTypes](RescueCommand, givenEvents, input, generalPrintList)
