/*
 * Wires RecordBBTaskCompletedCommand into the generic command test flow. The fixture builds a
 * Given from an ordered list of prior events. The Given's when creates a Checker that hands the
 * command object, those events, the input and the print thunks to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class RecordBBTaskCompletedCommandFixture extends CommandFixture {

    override type GivenType = RecordBBTaskCompletedCommandGiven
  
    def given(events: Event*): RecordBBTaskCompletedCommandGiven = new RecordBBTaskCompletedCommandGiven(List(events: _*))

    def checker(
      input: RecordBBTaskCompletedCommand.Input
    ): RecordBBTaskCompletedCommandChecker = {
      given().when(input)
    }
  }

  class RecordBBTaskCompletedCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = RecordBBTaskCompletedCommandTypes

    override type ActualCommandChecker = RecordBBTaskCompletedCommandChecker

    /**
     * The checker's print list comes from the Given's inherited generalPrintList, converted with
     * toList when this runs.
     */
    override def when(input: RecordBBTaskCompletedCommand.Input): RecordBBTaskCompletedCommandChecker = {
      new RecordBBTaskCompletedCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  // The type argument must match the Given's ActualCommandTypes so that when returns the declared
  // ActualCommandChecker.
  class RecordBBTaskCompletedCommandChecker(givenEvents: List[Event], input: RecordBBTaskCompletedCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[RecordBBTaskCompletedCommandTypes](RecordBBTaskCompletedCommand, givenEvents, 
    input, generalPrintList) {
  }
