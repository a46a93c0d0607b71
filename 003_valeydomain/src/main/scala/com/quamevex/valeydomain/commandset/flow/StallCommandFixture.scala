/*
 * Connects StallCommand to the generic command test harness, so a test states its prior events,
 * then one input, and receives a checker typed by StallCommandTypes.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class StallCommandFixture extends CommandFixture {
    type GivenType = StallCommandGiven
    def given(events: Event*) = new StallCommandGiven(List(events: _*))
    def checker(input: StallCommand.Input) = given().when(input)
}

class StallCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = StallCommandTypes
    type ActualCommandChecker = StallCommandChecker

    /**
     * The Given's print callbacks are read with toList at this call, so the checker gets the
     * callbacks present when when runs.
     */
    override def when(input: StallCommand.Input): StallCommandChecker =
        new StallCommandChecker(givenEvents, input, generalPrintList.toList)
}

class StallCommandChecker(
    givenEvents: List[Event],
    input: StallCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[StallCommandTypes](
        StallCommand, givenEvents, input, generalPrintList)
