/*
 * Builds given/when test objects for CreateCommand. Prior events are wrapped in a
 * CreateCommandGiven, and when(input) returns the CreateCommandChecker that runs CreateCommand
 * through CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CreateCommandFixture() extends CommandFixture {
  type GivenType = CreateCommandGiven

  def given(events: Event*): CreateCommandGiven = new CreateCommandGiven(List(events: _*))

  def checker(input: CreateCommand.Input): CreateCommandChecker = given().when(input)
}

class CreateCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CreateCommandTypes
  type ActualCommandChecker = CreateCommandChecker

  /**
   * The given events, the input and the print list, made into a List with toList, all go to the
   * Checker constructor as they are.
   */
  override def when(input: CreateCommand.Input): CreateCommandChecker = {
    new CreateCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class CreateCommandChecker(givenEvents: List[Event], input: CreateCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[CreateCommandTypes](CreateCommand, givenEvents, input, generalPrintList) {
}
