/*
 * Builds checkers for EnableOutboundConnectorCommand: the fixture records the events a test
 * supplies, the Given adds a single input when when is called, and the checker receives the
 * command object together with both and the Given's print callbacks.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class EnableOutboundConnectorCommandFixture extends CommandFixture {
    type GivenType = EnableOutboundConnectorCommandGiven
    def given(events: Event*) = new EnableOutboundConnectorCommandGiven(List(events: _*))
    def checker(input: EnableOutboundConnectorCommand.Input) = given().when(input)
}

class EnableOutboundConnectorCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    /**
     * These two type members tie this Given to the types and checker class of
     * EnableOutboundConnectorCommand.
     */
    type ActualCommandTypes = EnableOutboundConnectorCommandTypes
    type ActualCommandChecker = EnableOutboundConnectorCommandChecker

    override def when(input: EnableOutboundConnectorCommand.Input): EnableOutboundConnectorCommandChecker =
        new EnableOutboundConnectorCommandChecker(givenEvents, input, generalPrintList.toList)
}

class EnableOutboundConnectorCommandChecker(
    givenEvents: List[Event],
    input: EnableOutboundConnectorCommand.Input,
    generalPrintList: List[() => Any])
    extends CommandChecker[EnableOutboundConnectorCommandTypes](
        EnableOutboundConnectorCommand, givenEvents, input, generalPrintList)
