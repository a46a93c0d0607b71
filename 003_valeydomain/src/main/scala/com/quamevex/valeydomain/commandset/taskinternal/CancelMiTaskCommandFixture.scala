/*
 * Creates given-when test chains for CancelMiTaskCommand. Events are stored when given is called,
 * and input is added later in when, which builds the CommandChecker subclass.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CancelMiTaskCommandFixture extends CommandFixture {
  type GivenType = CancelMiTaskCommandGiven
  def given(events: Event*) = new CancelMiTaskCommandGiven(List(events: _*))
  /**
   * With given() and no arguments, the event list is empty before when receives the input.
   */
  def checker(input: CancelMiTaskCommand.Input) = given().when(input)
}

class CancelMiTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelMiTaskCommandTypes
  type ActualCommandChecker = CancelMiTaskCommandChecker

  override def when(input: CancelMiTaskCommand.Input) =
    new CancelMiTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Adds nothing of its own and only fixes the constructor arguments of CommandChecker.
 */
class CancelMiTaskCommandChecker(
  givenEvents: List[Event],
  input: CancelMiTaskCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CancelMiTaskCommandTypes](CancelMiTaskCommand)(
    givenEvents, input, generalPrintList)
