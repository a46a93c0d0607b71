/*
 * Lets tests state prior events for RecordBBTaskCreatedCommand, supply an input and get a Checker.
 * The checker is a CommandChecker fixed to that command and its RecordBBTaskCreatedCommandTypes.
 * The chain goes fixture, then given, then when.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class RecordBBTaskCreatedCommandFixture extends CommandFixture {

    override type GivenType = RecordBBTaskCreatedCommandGiven
  
    def given(events: Event*): RecordBBTaskCreatedCommandGiven = new RecordBBTaskCreatedCommandGiven(List(events: _*))

    /**
     * Skips stating history: given() with no events gives an empty list before when builds the
     * checker.
     */
    def checker(
      input: RecordBBTaskCreatedCommand.Input
    ): RecordBBTaskCreatedCommandChecker = {
      given().when(input)
    }
  }

  class RecordBBTaskCreatedCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    /**
     * Ties this Given to the command's type bundle, which CommandChecker is parameterised on
     * below.
     */
    override type ActualCommandTypes = RecordBBTaskCreatedCommandTypes

    override type ActualCommandChecker = RecordBBTaskCreatedCommandChecker

    override def when(input: RecordBBTaskCreatedCommand.Input): RecordBBTaskCreatedCommandChecker = {
      new RecordBBTaskCreatedCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  class RecordBBTaskCreatedCommandChecker(givenEvents: List[Event], input: RecordBBTaskCreatedCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[RecordBBTaskCreatedCommandTypes](RecordBBTaskCreatedCommand, givenEvents, 
    input, generalPrintList) {
  }
