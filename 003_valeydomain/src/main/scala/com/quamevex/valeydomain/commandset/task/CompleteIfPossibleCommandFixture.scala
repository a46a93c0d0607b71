/*
 * Routes CompleteIfPossibleCommand tests through given and when: the fixture stores prior events
 * in a Given. Its when step then creates a checker that hands the events, the Input and the print
 * list to CommandChecker along with CompleteIfPossibleCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.Input

class CompleteIfPossibleCommandFixture extends CommandFixture {
  type GivenType = CompleteIfPossibleCommandGiven

  def given(events: Event*) = new CompleteIfPossibleCommandGiven(List(events: _*))

  def checker(input: Input): CompleteIfPossibleCommandChecker = given().when(input)
}

class CompleteIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CompleteIfPossibleCommandTypes
  type ActualCommandChecker = CompleteIfPossibleCommandChecker

  /**
   * Each call builds a new checker from the same stored events, so one Given can serve several
   * inputs.
   */
  override def when(input: Input) = new CompleteIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CompleteIfPossibleCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[CompleteIfPossibleCommandTypes](CompleteIfPossibleCommand, givenEvents, input, generalPrintList)
