/*
 * Given-when scaffolding for RecreateCommand. The fixture wraps prior events in a Given, and its
 * when joins them with an input into a Checker. That Checker passes RecreateCommand, the events,
 * the input and the print thunks to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class RecreateCommandFixture extends CommandFixture {

    override type GivenType = RecreateCommandGiven
  
    /**
     * The varargs are put into a List in call order, so the history is replayed as written.
     */
    def given(events: Event*): RecreateCommandGiven = new RecreateCommandGiven(List(events: _*))

    def checker(
      input: RecreateCommand.Input
    ): RecreateCommandChecker = {
      given().when(input)
    }
  }

  class RecreateCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = RecreateCommandTypes

    override type ActualCommandChecker = RecreateCommandChecker

    override def when(input: RecreateCommand.Input): RecreateCommandChecker = {
      new RecreateCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  class RecreateCommandChecker(givenEvents: List[Event], input: RecreateCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[RecreateCommandTypes](RecreateCommand, givenEvents, 
    input, generalPrintList) {
  }
