/*
 * Sets up given/when tests for AddCommentCommand. The fixture wraps prior events in a Given, and
 * its when pairs them with an input to build a Checker. The Checker hands the command object, the
 * events, the input and the print list to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class AddCommentCommandFixture() extends CommandFixture {
  type GivenType = AddCommentCommandGiven

  def given(events: Event*): AddCommentCommandGiven = new AddCommentCommandGiven(List(events: _*))

  /**
   * A shortcut with no prior events: given() gets an empty varargs, so the checker starts from an
   * empty event list.
   */
  def checker(input: AddCommentCommand.Input): AddCommentCommandChecker = given().when(input)
}

class AddCommentCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddCommentCommandTypes
  type ActualCommandChecker = AddCommentCommandChecker

  override def when(input: AddCommentCommand.Input): AddCommentCommandChecker = {
    new AddCommentCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class AddCommentCommandChecker(givenEvents: List[Event], input: AddCommentCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[AddCommentCommandTypes](AddCommentCommand, givenEvents, input, generalPrintList) {
}
