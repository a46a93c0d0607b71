/*
 * Test fixture for CreateChildrenTaskCommand. given collects events into a Given, when adds the
 * input, and the checker subclass passes both to the generic CommandChecker with print callbacks
 * inherited from CommandGiven.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CreateChildrenTaskCommandFixture extends CommandFixture {
  type GivenType = CreateChildrenTaskCommandGiven
  def given(events: Event*) = new CreateChildrenTaskCommandGiven(List(events: _*))
  /**
   * Same result as given().when(input): no earlier events are set.
   */
  def checker(input: CreateChildrenTaskCommand.Input) = given().when(input)
}

class CreateChildrenTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CreateChildrenTaskCommandTypes
  type ActualCommandChecker = CreateChildrenTaskCommandChecker

  override def when(input: CreateChildrenTaskCommand.Input) =
    new CreateChildrenTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Binds CommandChecker's type parameter and command argument to CreateChildrenTaskCommand, so only
 * its Input is accepted.
 */
class CreateChildrenTaskCommandChecker(
  givenEvents: List[Event],
  input: CreateChildrenTaskCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CreateChildrenTaskCommandTypes](CreateChildrenTaskCommand)(
    givenEvents, input, generalPrintList)
