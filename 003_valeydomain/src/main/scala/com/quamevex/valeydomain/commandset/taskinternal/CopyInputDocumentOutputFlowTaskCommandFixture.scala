/*
 * Builds test checkers for CopyInputDocumentOutputFlowTaskCommand. given(events) stores earlier
 * events, and when(input) returns a checker that passes those events, the input and the inherited
 * print callbacks to CommandChecker, typed by CopyInputDocumentOutputFlowTaskCommandTypes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CopyInputDocumentOutputFlowTaskCommandFixture extends CommandFixture {
  type GivenType = CopyInputDocumentOutputFlowTaskCommandGiven
  def given(events: Event*) = new CopyInputDocumentOutputFlowTaskCommandGiven(List(events: _*))
  /**
   * Checks the input with no earlier events.
   */
  def checker(input: CopyInputDocumentOutputFlowTaskCommand.Input) = given().when(input)
}

class CopyInputDocumentOutputFlowTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  /**
   * These aliases are the types the CommandGiven contract expects, and when must return the
   * matching checker.
   */
  type ActualCommandTypes = CopyInputDocumentOutputFlowTaskCommandTypes
  type ActualCommandChecker = CopyInputDocumentOutputFlowTaskCommandChecker

  override def when(input: CopyInputDocumentOutputFlowTaskCommand.Input) =
    new CopyInputDocumentOutputFlowTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CopyInputDocumentOutputFlowTaskCommandChecker(
  givenEvents: List[Event],
  input: CopyInputDocumentOutputFlowTaskCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CopyInputDocumentOutputFlowTaskCommandTypes](CopyInputDocumentOutputFlowTaskCommand)(
    givenEvents, input, generalPrintList)
