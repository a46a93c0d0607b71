/*
 * Wires StallAllCommand into the shared command test helpers: StallAllCommandFixture collects
 * given events, StallAllCommandGiven adds the input, and StallAllCommandChecker passes the
 * command, events, input and print callbacks to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class StallAllCommandFixture extends CommandFixture {
    type GivenType = StallAllCommandGiven
    /**
     * The varargs are collected into a List in the order passed, so the Given sees events in the
     * order the test wrote them.
     */
    def given(events: Event*) = new StallAllCommandGiven(List(events: _*))
    def checker(input: StallAllCommand.Input) = given().when(input)
}

class StallAllCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    type ActualCommandTypes = StallAllCommandTypes
    type ActualCommandChecker = StallAllCommandChecker

    override def when(input: StallAllCommand.Input): StallAllCommandChecker =
        new StallAllCommandChecker(givenEvents, input, generalPrintList.toList)
}

class StallAllCommandChecker(
    givenEvents: List[Event],
    input: StallAllCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[StallAllCommandTypes](
        StallAllCommand, givenEvents, input, generalPrintList)
