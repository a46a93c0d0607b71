/*
 * Test scaffolding for SaveFlowTaskCommand: given collects the events assumed to have already
 * happened, and when adds the input. The resulting checker hands both, plus the print list, to
 * CommandChecker together with SaveFlowTaskCommand.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.iteration3.smile.stream.Event

class SaveFlowTaskCommandFixture extends CommandFixture {
  type GivenType = SaveFlowTaskCommandGiven

  /**
   * The varargs events are copied into a List in call order, and the checker receives them in that
   * order.
   */
  def given(events: Event*) = new SaveFlowTaskCommandGiven(List(events:_*))

  def checker(input: SaveFlowTaskCommand.Input) = given()
    .when(input)
}

class SaveFlowTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = SaveFlowTaskCommandTypes
  type ActualCommandChecker = SaveFlowTaskCommandChecker

  override def when(input: SaveFlowTaskCommand.Input) = new SaveFlowTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SaveFlowTaskCommandChecker(
  givenEvents: List[Event],
  input: SaveFlowTaskCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SaveFlowTaskCommandTypes](SaveFlowTaskCommand, givenEvents, input, generalPrintList) {
}
