/*
 * Sets up AddTagCommand tests in the given/when style: prior events are stored first, and the when
 * step combines them with one Input into a checker for AddTagCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.AddTagCommand.Input

class AddTagCommandFixture extends CommandFixture {
  type GivenType = AddTagCommandGiven

  def given(events: Event*) = new AddTagCommandGiven(List(events: _*))

  def checker(input: Input): AddTagCommandChecker = given().when(input)
}

class AddTagCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddTagCommandTypes
  type ActualCommandChecker = AddTagCommandChecker

  /**
   * The print list inherited from CommandGiven is converted to a List before it reaches the
   * checker.
   */
  override def when(input: Input) = new AddTagCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AddTagCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[AddTagCommandTypes](AddTagCommand, givenEvents, input, generalPrintList)
