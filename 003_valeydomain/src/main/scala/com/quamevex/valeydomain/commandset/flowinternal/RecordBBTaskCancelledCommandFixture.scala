/*
 * Test scaffolding for RecordBBTaskCancelledCommand. A Given records the prior events, when
 * attaches a command input, and the Checker passes the command, events, input and print thunks to
 * CommandChecker. given must run before when, since the checker takes its events from the Given.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class RecordBBTaskCancelledCommandFixture extends CommandFixture {

    override type GivenType = RecordBBTaskCancelledCommandGiven
  
    def given(events: Event*): RecordBBTaskCancelledCommandGiven = new RecordBBTaskCancelledCommandGiven(List(events: _*))

    def checker(
      input: RecordBBTaskCancelledCommand.Input
    ): RecordBBTaskCancelledCommandChecker = {
      given().when(input)
    }
  }

  // Each call to when makes a fresh checker over the same stored events.
  class RecordBBTaskCancelledCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = RecordBBTaskCancelledCommandTypes

    override type ActualCommandChecker = RecordBBTaskCancelledCommandChecker

    override def when(input: RecordBBTaskCancelledCommand.Input): RecordBBTaskCancelledCommandChecker = {
      // The inherited generalPrintList is read here with toList, so the checker gets its contents
      // as of this call.
      new RecordBBTaskCancelledCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  class RecordBBTaskCancelledCommandChecker(givenEvents: List[Event], input: RecordBBTaskCancelledCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[RecordBBTaskCancelledCommandTypes](RecordBBTaskCancelledCommand, givenEvents, 
    input, generalPrintList) {
  }
