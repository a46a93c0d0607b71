/*
 * Connects ScheduleTimeoutCommand to the generic command test flow. The fixture collects prior
 * events into a Given, and when adds an input. The resulting Checker delegates to CommandChecker
 * with ScheduleTimeoutCommand and its ScheduleTimeoutCommandTypes.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class ScheduleTimeoutCommandFixture extends CommandFixture {

    override type GivenType = ScheduleTimeoutCommandGiven
  
    def given(events: Event*): ScheduleTimeoutCommandGiven = new ScheduleTimeoutCommandGiven(List(events: _*))

    /**
     * Equivalent to given() followed by when(input): the input is checked against an empty event
     * history.
     */
    def checker(
      input: ScheduleTimeoutCommand.Input
    ): ScheduleTimeoutCommandChecker = {
      given().when(input)
    }
  }

  class ScheduleTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = ScheduleTimeoutCommandTypes

    override type ActualCommandChecker = ScheduleTimeoutCommandChecker

    override def when(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommandChecker = {
      new ScheduleTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  // Passes the command object itself, so CommandChecker runs ScheduleTimeoutCommand over the given
  // events and input.
  class ScheduleTimeoutCommandChecker(givenEvents: List[Event], input: ScheduleTimeoutCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[ScheduleTimeoutCommandTypes](ScheduleTimeoutCommand, givenEvents, 
    input, generalPrintList) {
  }
