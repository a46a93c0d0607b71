/*
 * Supplies given-when test scaffolding for SatisfyTimeoutCommand. The fixture turns prior events
 * into a Given, whose when adds the input and returns a Checker. That Checker forwards the
 * command, events, input and print thunks to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class SatisfyTimeoutCommandFixture extends CommandFixture {

    override type GivenType = SatisfyTimeoutCommandGiven
  
    /**
     * With no events the Given holds an empty list; otherwise the order of the arguments is kept.
     */
    def given(events: Event*): SatisfyTimeoutCommandGiven = new SatisfyTimeoutCommandGiven(List(events: _*))

    def checker(
      input: SatisfyTimeoutCommand.Input
    ): SatisfyTimeoutCommandChecker = {
      given().when(input)
    }
  }

  class SatisfyTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = SatisfyTimeoutCommandTypes

    override type ActualCommandChecker = SatisfyTimeoutCommandChecker

    override def when(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommandChecker = {
      // Each when call yields a new checker, and the print list is read with toList at this
      // moment.
      new SatisfyTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  class SatisfyTimeoutCommandChecker(givenEvents: List[Event], input: SatisfyTimeoutCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[SatisfyTimeoutCommandTypes](SatisfyTimeoutCommand, givenEvents, 
    input, generalPrintList) {
  }
