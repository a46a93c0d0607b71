/*
 * Sets up given-when checks for SaveMiTaskCommand: events pass from the fixture into the given,
 * then go with the input into a SaveMiTaskCommandChecker that relies on CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.iteration3.smile.stream.Event

class SaveMiTaskCommandFixture extends CommandFixture {
  type GivenType = SaveMiTaskCommandGiven

  def given(events: Event*) = new SaveMiTaskCommandGiven(List(events:_*))

  def checker(input: SaveMiTaskCommand.Input) = given()
    .when(input)
}

class SaveMiTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = SaveMiTaskCommandTypes
  type ActualCommandChecker = SaveMiTaskCommandChecker

  /**
   * generalPrintList, inherited from CommandGiven, is turned into a List here, so the checker gets
   * the entries present when when is called.
   */
  override def when(input: SaveMiTaskCommand.Input) = new SaveMiTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SaveMiTaskCommandChecker(
  givenEvents: List[Event],
  input: SaveMiTaskCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SaveMiTaskCommandTypes](SaveMiTaskCommand, givenEvents, input, generalPrintList) {
}
