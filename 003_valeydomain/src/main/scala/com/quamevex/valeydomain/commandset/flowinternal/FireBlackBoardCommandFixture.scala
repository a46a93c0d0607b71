/*
 * Provides fixture, given and checker classes for FireBlackBoardCommand; a test calls given with
 * earlier events, then when with the input, and gets a checker built on CommandChecker for that
 * command.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class FireBlackBoardCommandFixture extends CommandFixture {
    type GivenType = FireBlackBoardCommandGiven
    def given(events: Event*) = new FireBlackBoardCommandGiven(List(events: _*))
    def checker(input: FireBlackBoardCommand.Input) = given().when(input)
}

class FireBlackBoardCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = FireBlackBoardCommandTypes
    type ActualCommandChecker = FireBlackBoardCommandChecker

    override def when(input: FireBlackBoardCommand.Input): FireBlackBoardCommandChecker =
        new FireBlackBoardCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Only forwards its four arguments to CommandChecker in the order command, events, input, print
 * callbacks; it defines no checks of its own.
 */
class FireBlackBoardCommandChecker(
    givenEvents: List[Event],
    input: FireBlackBoardCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[FireBlackBoardCommandTypes](
        FireBlackBoardCommand, givenEvents, input, generalPrintList)
