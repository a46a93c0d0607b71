/*
 * Prepares given-when checks for RemoveTagValueCommand. Earlier events go into a
 * RemoveTagValueCommandGiven, and each call of when on it makes a new checker from those events,
 * the Input and the Given's print list.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.RemoveTagValueCommand.Input

class RemoveTagValueCommandFixture  extends CommandFixture  {
  type GivenType = RemoveTagValueCommandGiven
  /**
   * given with events e1, e2 yields a Given holding List(e1, e2), and that order is kept for the
   * checker.
   */
  def given(events: com.iteration3.smile.stream.Event*) = new RemoveTagValueCommandGiven(List(events:_*))

  def checker(input: Input) = given().when(input)
}

class RemoveTagValueCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = RemoveTagValueCommandTypes

  type ActualCommandChecker = RemoveTagValueCommandChecker
  override def when(input: Input) = new RemoveTagValueCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RemoveTagValueCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[RemoveTagValueCommandTypes](RemoveTagValueCommand, givenEvents, input, generalPrintList)
