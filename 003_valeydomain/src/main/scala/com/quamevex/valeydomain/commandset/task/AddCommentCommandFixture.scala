/*
 * Wires AddCommentCommand into the shared given/when test flow: the fixture collects prior events
 * into a Given, whose when step pairs them with one Input and hands both to a CommandChecker bound
 * to AddCommentCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.AddCommentCommand.Input

class AddCommentCommandFixture extends CommandFixture {
  type GivenType = AddCommentCommandGiven

  def given(events: Event*) = new AddCommentCommandGiven(List(events: _*))

  /**
   * Starts from an empty event history, so the checker sees no prior events.
   */
  def checker(input: Input): AddCommentCommandChecker = given().when(input)
}

class AddCommentCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddCommentCommandTypes
  type ActualCommandChecker = AddCommentCommandChecker

  override def when(input: Input) = new AddCommentCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AddCommentCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[AddCommentCommandTypes](AddCommentCommand, givenEvents, input, generalPrintList)
