/*
 * Hooks EndFlowCommand into the command test helpers, moving given events and one input through
 * EndFlowCommandGiven into a CommandChecker typed by EndFlowCommandTypes.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

/**
 * given may be called with any number of events, including none; checker is the zero-event case
 * followed directly by when.
 */
class EndFlowCommandFixture extends CommandFixture {
    type GivenType = EndFlowCommandGiven
    def given(events: Event*) = new EndFlowCommandGiven(List(events: _*))
    def checker(input: EndFlowCommand.Input) = given().when(input)
}

class EndFlowCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = EndFlowCommandTypes
    type ActualCommandChecker = EndFlowCommandChecker

    override def when(input: EndFlowCommand.Input): EndFlowCommandChecker =
        new EndFlowCommandChecker(givenEvents, input, generalPrintList.toList)
}

class EndFlowCommandChecker(
    givenEvents: List[Event],
    input: EndFlowCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[EndFlowCommandTypes](
        EndFlowCommand, givenEvents, input, generalPrintList)
