/*
 * Gives AddTagCommand tests a given/when entry point. Events go into a Given, and when(input)
 * turns that Given into a Checker typed by AddTagCommandTypes, which checks AddTagCommand against
 * those events.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class AddTagCommandFixture() extends CommandFixture {
  type GivenType = AddTagCommandGiven

  def given(events: Event*): AddTagCommandGiven = new AddTagCommandGiven(List(events: _*))

  /**
   * The same as given().when(input), with no prior events.
   */
  def checker(input: AddTagCommand.Input): AddTagCommandChecker = given().when(input)
}

class AddTagCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddTagCommandTypes
  type ActualCommandChecker = AddTagCommandChecker

  override def when(input: AddTagCommand.Input): AddTagCommandChecker = {
    new AddTagCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

/**
 * Adds no members, and all checking comes from CommandChecker. The type parameter and the command
 * object must match, or the checks would run a different command.
 */
class AddTagCommandChecker(givenEvents: List[Event], input: AddTagCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[AddTagCommandTypes](AddTagCommand, givenEvents, input, generalPrintList) {
}
