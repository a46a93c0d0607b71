/*
 * Lets a test run CancelTimeoutCommand against a list of earlier events and one input, by
 * threading the events through CancelTimeoutCommandGiven into a CommandChecker for that command.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CancelTimeoutCommandFixture extends CommandFixture {
    type GivenType = CancelTimeoutCommandGiven
    def given(events: Event*) = new CancelTimeoutCommandGiven(List(events: _*))
    /**
     * Equivalent to given().when(input): the Given holds an empty event list, so the checker
     * starts from no history.
     */
    def checker(input: CancelTimeoutCommand.Input) = given().when(input)
}

class CancelTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = CancelTimeoutCommandTypes
    type ActualCommandChecker = CancelTimeoutCommandChecker

    override def when(input: CancelTimeoutCommand.Input): CancelTimeoutCommandChecker =
        new CancelTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelTimeoutCommandChecker(
    givenEvents: List[Event],
    input: CancelTimeoutCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[CancelTimeoutCommandTypes](
        CancelTimeoutCommand, givenEvents, input, generalPrintList)
