/*
 * Fixture chain for ScheduleTimeoutCommand: the fixture creates a given from earlier events, and
 * the given's when attaches an input. The resulting checker passes everything to CommandChecker,
 * typed by ScheduleTimeoutCommandTypes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.iteration3.smile.stream.Event

class ScheduleTimeoutCommandFixture extends CommandFixture {
  type GivenType = ScheduleTimeoutCommandGiven

  def given(events: Event*) = new ScheduleTimeoutCommandGiven(List(events:_*))

  def checker(input: ScheduleTimeoutCommand.Input) = given()
    .when(input)
}

class ScheduleTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  /**
   * These type members tie this given to its command types and its checker class, matching the
   * checker type that when builds.
   */
  type ActualCommandTypes = ScheduleTimeoutCommandTypes
  type ActualCommandChecker = ScheduleTimeoutCommandChecker

  override def when(input: ScheduleTimeoutCommand.Input) = new ScheduleTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ScheduleTimeoutCommandChecker(
  givenEvents: List[Event],
  input: ScheduleTimeoutCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[ScheduleTimeoutCommandTypes](ScheduleTimeoutCommand, givenEvents, input, generalPrintList) {
}
