/*
 * Builds checks for CancelFlowTaskCommand in two steps: given(events) stores the varargs as a List
 * in a Given, then when(input) turns that Given into a checker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CancelFlowTaskCommandFixture extends CommandFixture {
  type GivenType = CancelFlowTaskCommandGiven
  def given(events: Event*) = new CancelFlowTaskCommandGiven(List(events: _*))
  /**
   * Skips the given step: the command is checked against no prior events.
   */
  def checker(input: CancelFlowTaskCommand.Input) = given().when(input)
}

class CancelFlowTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelFlowTaskCommandTypes
  type ActualCommandChecker = CancelFlowTaskCommandChecker

  override def when(input: CancelFlowTaskCommand.Input) =
    // generalPrintList is inherited from CommandGiven, and toList hands the checker a Scala List.
    new CancelFlowTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelFlowTaskCommandChecker(
  givenEvents: List[Event],
  input: CancelFlowTaskCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CancelFlowTaskCommandTypes](CancelFlowTaskCommand)(
    givenEvents, input, generalPrintList)
