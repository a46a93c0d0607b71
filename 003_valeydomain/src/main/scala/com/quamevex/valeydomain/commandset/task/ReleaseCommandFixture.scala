/*
 * Test scaffolding for ReleaseCommand follows a given, when, checker chain. Each step fixes one
 * more argument until CommandChecker receives the command, the prior events, the input and the
 * print list.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.ReleaseCommand.Input

class ReleaseCommandFixture  extends CommandFixture  {
  type GivenType = ReleaseCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new ReleaseCommandGiven(List(events:_*))

  /**
   * Same as calling given with no events and then when, so the checker sees an empty event list.
   */
  def checker(input: Input) = given().when(input)
}

class ReleaseCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = ReleaseCommandTypes

  type ActualCommandChecker = ReleaseCommandChecker
  override def when(input: Input) = new ReleaseCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReleaseCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[ReleaseCommandTypes](ReleaseCommand, givenEvents, input, generalPrintList)
