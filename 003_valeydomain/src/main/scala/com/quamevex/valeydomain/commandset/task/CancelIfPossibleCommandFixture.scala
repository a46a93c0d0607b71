/*
 * Supplies the test chain for CancelIfPossibleCommand: given events are held by a Given until when
 * pairs them with an Input. The resulting checker passes everything to CommandChecker, with
 * CancelIfPossibleCommand as the command under test.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.CancelIfPossibleCommand.Input

class CancelIfPossibleCommandFixture extends CommandFixture {
  type GivenType = CancelIfPossibleCommandGiven

  def given(events: Event*) = new CancelIfPossibleCommandGiven(List(events: _*))

  /**
   * Shortcut for given() followed by when, so no prior events are set.
   */
  def checker(input: Input): CancelIfPossibleCommandChecker = given().when(input)
}

class CancelIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelIfPossibleCommandTypes
  type ActualCommandChecker = CancelIfPossibleCommandChecker

  override def when(input: Input) = new CancelIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelIfPossibleCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[CancelIfPossibleCommandTypes](CancelIfPossibleCommand, givenEvents, input, generalPrintList)
