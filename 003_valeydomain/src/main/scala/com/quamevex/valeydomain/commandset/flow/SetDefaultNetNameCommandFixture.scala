/*
 * Builds test checkers for SetDefaultNetNameCommand through a given-then-when chain: the fixture
 * turns prior events into a Given, whose when call pairs them with one command input and hands
 * both to a CommandChecker bound to SetDefaultNetNameCommand.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class SetDefaultNetNameCommandFixture extends CommandFixture {
    type GivenType = SetDefaultNetNameCommandGiven
    def given(events: Event*) = new SetDefaultNetNameCommandGiven(List(events: _*))
    /**
     * Shortcut for a run with no prior events, since given() receives an empty varargs list.
     */
    def checker(input: SetDefaultNetNameCommand.Input) = given().when(input)
}

class SetDefaultNetNameCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = SetDefaultNetNameCommandTypes
    type ActualCommandChecker = SetDefaultNetNameCommandChecker

    override def when(input: SetDefaultNetNameCommand.Input): SetDefaultNetNameCommandChecker =
        new SetDefaultNetNameCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SetDefaultNetNameCommandChecker(
    givenEvents: List[Event],
    input: SetDefaultNetNameCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[SetDefaultNetNameCommandTypes](
        SetDefaultNetNameCommand, givenEvents, input, generalPrintList)
