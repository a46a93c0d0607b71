/*
 * Sets up given-when checks for CreateChildFlowCommand. The fixture stores any given events, and
 * the Given's when joins them with one input in a CommandChecker bound to CreateChildFlowCommand.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CreateChildFlowCommandFixture extends CommandFixture {
  type GivenType = CreateChildFlowCommandGiven
  /**
   * List(events: _*) copies the varargs into a List, and calling it with no events gives an empty
   * list.
   */
  def given(events: Event*) = new CreateChildFlowCommandGiven(List(events: _*))
  def checker(input: CreateChildFlowCommand.Input) = given().when(input)
}

class CreateChildFlowCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CreateChildFlowCommandTypes
  type ActualCommandChecker = CreateChildFlowCommandChecker

  override def when(input: CreateChildFlowCommand.Input) =
    // generalPrintList comes from CommandGiven and becomes a List for the checker.
    new CreateChildFlowCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CreateChildFlowCommandChecker(
  givenEvents: List[Event],
  input: CreateChildFlowCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CreateChildFlowCommandTypes](CreateChildFlowCommand)(
    givenEvents, input, generalPrintList)
