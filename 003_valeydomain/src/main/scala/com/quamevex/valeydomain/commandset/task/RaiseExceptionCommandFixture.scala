/*
 * Sets up given-when checks for RaiseExceptionCommand. given collects earlier events into a
 * RaiseExceptionCommandGiven, and when pairs those events with an Input to build a checker. That
 * checker hands the command, the events, the input and the print list to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand.Input

class RaiseExceptionCommandFixture  extends CommandFixture  {
  type GivenType = RaiseExceptionCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new RaiseExceptionCommandGiven(List(events:_*))

  /**
   * Starts from a given with no events, so the input runs against an empty event history.
   */
  def checker(input: Input) = given().when(input)
}

class RaiseExceptionCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = RaiseExceptionCommandTypes

  type ActualCommandChecker = RaiseExceptionCommandChecker
  override def when(input: Input) = new RaiseExceptionCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RaiseExceptionCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[RaiseExceptionCommandTypes](RaiseExceptionCommand, givenEvents, input, generalPrintList)
