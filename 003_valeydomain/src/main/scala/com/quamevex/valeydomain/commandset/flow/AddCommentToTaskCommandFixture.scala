/*
 * Builds the test chain for AddCommentToTaskCommand in three steps. given collects the history
 * events, when adds the command input, and the Checker passes everything, plus
 * AddCommentToTaskCommand itself, to the shared CommandChecker base.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class AddCommentToTaskCommandFixture() extends CommandFixture {
  type GivenType = AddCommentToTaskCommandGiven

  /**
   * The varargs are copied into a List in call order, so the Checker sees the given events in the
   * order the test wrote them.
   */
  def given(events: Event*): AddCommentToTaskCommandGiven = new AddCommentToTaskCommandGiven(List(events: _*))

  def checker(input: AddCommentToTaskCommand.Input): AddCommentToTaskCommandChecker = given().when(input)
}

class AddCommentToTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddCommentToTaskCommandTypes
  type ActualCommandChecker = AddCommentToTaskCommandChecker

  override def when(input: AddCommentToTaskCommand.Input): AddCommentToTaskCommandChecker = {
    // The print list the Given has gathered is turned into a List here, so the Checker gets its
    // current contents.
    new AddCommentToTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class AddCommentToTaskCommandChecker(givenEvents: List[Event], input: AddCommentToTaskCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[AddCommentToTaskCommandTypes](AddCommentToTaskCommand, givenEvents, input, generalPrintList) {
}
