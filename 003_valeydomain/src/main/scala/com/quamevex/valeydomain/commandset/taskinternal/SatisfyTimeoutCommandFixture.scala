/*
 * Builds given-when test fixtures for SatisfyTimeoutCommand: the fixture wraps earlier events into
 * a given, and the given's when pairs them with a command input to produce a checker bound to
 * SatisfyTimeoutCommand.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.iteration3.smile.stream.Event

class SatisfyTimeoutCommandFixture extends CommandFixture {
  type GivenType = SatisfyTimeoutCommandGiven

  def given(events: Event*) = new SatisfyTimeoutCommandGiven(List(events:_*))

  /**
   * Shortcut for a test with no earlier events: given() passes an empty list, and when then builds
   * the checker from it.
   */
  def checker(input: SatisfyTimeoutCommand.Input) = given()
    .when(input)
}

class SatisfyTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = SatisfyTimeoutCommandTypes
  type ActualCommandChecker = SatisfyTimeoutCommandChecker

  override def when(input: SatisfyTimeoutCommand.Input) = new SatisfyTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SatisfyTimeoutCommandChecker(
  givenEvents: List[Event],
  input: SatisfyTimeoutCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SatisfyTimeoutCommandTypes](SatisfyTimeoutCommand, givenEvents, input, generalPrintList) {
}
