/*
 * Prepares CancelIfPossibleCommand tests. The fixture collects prior events into a Given, when
 * adds the input, and the resulting Checker passes the command, events, input and print list to
 * CommandChecker. This can run with or without a prior history.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CancelIfPossibleCommandFixture() extends CommandFixture {
  type GivenType = CancelIfPossibleCommandGiven

  /**
   * Any number of events is accepted, including none, which yields an empty List.
   */
  def given(events: Event*): CancelIfPossibleCommandGiven = new CancelIfPossibleCommandGiven(List(events: _*))

  def checker(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommandChecker = given().when(input)
}

class CancelIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelIfPossibleCommandTypes
  type ActualCommandChecker = CancelIfPossibleCommandChecker

  /**
   * The print list is read through toList at the moment when runs, so the Checker holds that
   * snapshot.
   */
  override def when(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommandChecker = {
    new CancelIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class CancelIfPossibleCommandChecker(givenEvents: List[Event], input: CancelIfPossibleCommand.Input, generalPrintList: List[() => Any]) extends CommandChecker[CancelIfPossibleCommandTypes](CancelIfPossibleCommand, givenEvents, input, generalPrintList) {
}
