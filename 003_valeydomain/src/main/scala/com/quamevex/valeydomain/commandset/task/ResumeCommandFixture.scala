/*
 * Test helpers for ResumeCommand. The fixture records assumed events in a ResumeCommandGiven, and
 * when combines them with an Input into a ResumeCommandChecker typed by ResumeCommandTypes.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.ResumeCommand.Input

class ResumeCommandFixture  extends CommandFixture  {
  type GivenType = ResumeCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new ResumeCommandGiven(List(events:_*))

  def checker(input: Input) = given().when(input)
}

class ResumeCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = ResumeCommandTypes

  type ActualCommandChecker = ResumeCommandChecker
  /**
   * Each call builds a fresh checker from the same given events, so one Given can serve several
   * inputs.
   */
  override def when(input: Input) = new ResumeCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ResumeCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[ResumeCommandTypes](ResumeCommand, givenEvents, input, generalPrintList)
