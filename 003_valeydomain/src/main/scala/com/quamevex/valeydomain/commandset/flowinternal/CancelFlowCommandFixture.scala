/*
 * Supplies the test fixture, given step and checker for CancelFlowCommand: events passed to given
 * are held as a List and paired with the input passed to when.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CancelFlowCommandFixture extends CommandFixture {
    type GivenType = CancelFlowCommandGiven
    def given(events: Event*) = new CancelFlowCommandGiven(List(events: _*))
    def checker(input: CancelFlowCommand.Input) = given().when(input)
}

class CancelFlowCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = CancelFlowCommandTypes
    type ActualCommandChecker = CancelFlowCommandChecker

    override def when(input: CancelFlowCommand.Input): CancelFlowCommandChecker =
        new CancelFlowCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The first argument to CommandChecker is the CancelFlowCommand object itself, which ties this
 * checker to that command alongside its type parameter.
 */
class CancelFlowCommandChecker(
    givenEvents: List[Event],
    input: CancelFlowCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[CancelFlowCommandTypes](
        CancelFlowCommand, givenEvents, input, generalPrintList)
