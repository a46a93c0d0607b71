/*
 * Builds given-when-then test checkers for CreateTaskCommand. given records an earlier event
 * history, when pairs that history with an input, and the resulting checker hands both to
 * CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import CreateTaskCommand._

class CreateTaskCommandFixture extends CommandFixture {

  type GivenType = CreateTaskCommandGiven

  def given(events : Event*) : CreateTaskCommandGiven = new CreateTaskCommandGiven(List(events:_*))

  /**
   * Shortcut for a case with no earlier events, because given() with no arguments produces an
   * empty List.
   */
  def checker(input : Input) : CreateTaskCommandChecker = given().when(input)
}

class CreateTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = CreateTaskCommandTypes

  type ActualCommandChecker = CreateTaskCommandChecker

  override def when(input : Input) : CreateTaskCommandChecker = {
    // The events, the input and the inherited print list reach the checker unchanged.
    new CreateTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class CreateTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[CreateTaskCommandTypes](CreateTaskCommand, givenEvents, input, generalPrintList) {

}
