/*
 * Builds RemoveTagCommand checks from a list of given events and one Input.
 * RemoveTagCommandFixture creates the Given, and RemoveTagCommandGiven.when creates the checker
 * that CommandChecker drives.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Input

class RemoveTagCommandFixture  extends CommandFixture  {
  type GivenType = RemoveTagCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new RemoveTagCommandGiven(List(events:_*))

  def checker(input: Input) = given().when(input)
}

class RemoveTagCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = RemoveTagCommandTypes

  type ActualCommandChecker = RemoveTagCommandChecker
  override def when(input: Input) = new RemoveTagCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Adds no members of its own: it fixes the type parameter to RemoveTagCommandTypes and the command
 * to RemoveTagCommand.
 */
class RemoveTagCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[RemoveTagCommandTypes](RemoveTagCommand, givenEvents, input, generalPrintList)
