/*
 * Test scaffolding for UnsetDefaultNetNameCommand: each type member narrows the generic
 * CommandFixture and CommandGiven contracts to this command's types, and the chain fixture, given,
 * when ends in a checker carrying the command object, the events, the input and the print
 * callbacks.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class UnsetDefaultNetNameCommandFixture extends CommandFixture {
    type GivenType = UnsetDefaultNetNameCommandGiven
    def given(events: Event*) = new UnsetDefaultNetNameCommandGiven(List(events: _*))
    def checker(input: UnsetDefaultNetNameCommand.Input) = given().when(input)
}

class UnsetDefaultNetNameCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = UnsetDefaultNetNameCommandTypes
    type ActualCommandChecker = UnsetDefaultNetNameCommandChecker

    override def when(input: UnsetDefaultNetNameCommand.Input): UnsetDefaultNetNameCommandChecker =
        new UnsetDefaultNetNameCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Adds no members of its own; all checking comes from CommandChecker, parameterized by
 * UnsetDefaultNetNameCommandTypes.
 */
class UnsetDefaultNetNameCommandChecker(
    givenEvents: List[Event],
    input: UnsetDefaultNetNameCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[UnsetDefaultNetNameCommandTypes](
        UnsetDefaultNetNameCommand, givenEvents, input, generalPrintList)
