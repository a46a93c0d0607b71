/*
 * Wires CancelCommand into the shared test base. A fixture builds a Given from varargs events, and
 * the Given's when builds the CancelCommandChecker that CommandChecker drives.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CancelCommandFixture() extends CommandFixture {
  type GivenType = CancelCommandGiven

  def given(events: Event*): CancelCommandGiven = new CancelCommandGiven(List(events: _*))

  /**
   * Starts from an empty history: given() is called with no events before when(input).
   */
  def checker(input: CancelCommand.Input): CancelCommandChecker = given().when(input)
}

class CancelCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelCommandTypes
  type ActualCommandChecker = CancelCommandChecker

  /**
   * Returns the concrete checker type so that tests chained on it keep CancelCommandTypes.
   */
  override def when(input: CancelCommand.Input): CancelCommandChecker = {
    new CancelCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class CancelCommandChecker(givenEvents: List[Event], input: CancelCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[CancelCommandTypes](CancelCommand, givenEvents, input, generalPrintList) {
}
