/*
 * Builds given-when test scaffolding for FireConnectorCommand. The fixture turns earlier events
 * into a Given, its when pairs them with an input, and the resulting Checker hands everything to
 * the generic CommandChecker bound to FireConnectorCommand.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class FireConnectorCommandFixture extends CommandFixture {

    override type GivenType = FireConnectorCommandGiven
  
    /**
     * Events keep their call order in the list, and a call with no arguments gives an empty
     * history.
     */
    def given(events: Event*): FireConnectorCommandGiven = new FireConnectorCommandGiven(List(events: _*))

    def checker(
      input: FireConnectorCommand.Input
    ): FireConnectorCommandChecker = {
      // Shortcut that checks the input against an empty event history.
      given().when(input)
    }
  }

  class FireConnectorCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = FireConnectorCommandTypes

    override type ActualCommandChecker = FireConnectorCommandChecker

    override def when(input: FireConnectorCommand.Input): FireConnectorCommandChecker = {
      new FireConnectorCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  class FireConnectorCommandChecker(givenEvents: List[Event], input: FireConnectorCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[FireConnectorCommandTypes](FireConnectorCommand, givenEvents, 
    input, generalPrintList) {
  }
