/*
 * Provides the given/when chain for testing CancelCommand, ending in a CommandChecker that
 * receives the given events, the Input and the print list.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.CancelCommand.Input

class CancelCommandFixture extends CommandFixture {
  type GivenType = CancelCommandGiven

  def given(events: Event*) = new CancelCommandGiven(List(events: _*))

  def checker(input: Input): CancelCommandChecker = given().when(input)
}

class CancelCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  /**
   * These type members fix the abstract types of CommandGiven to CancelCommand's types and
   * checker, so when returns a CancelCommandChecker.
   */
  type ActualCommandTypes = CancelCommandTypes
  type ActualCommandChecker = CancelCommandChecker

  override def when(input: Input) = new CancelCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[CancelCommandTypes](CancelCommand, givenEvents, input, generalPrintList)
