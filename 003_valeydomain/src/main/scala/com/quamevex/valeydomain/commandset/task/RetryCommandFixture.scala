/*
 * Builds given/when test harnesses for RetryCommand. The fixture wraps prior events in a
 * RetryCommandGiven. Its when call then pairs those events with one input in a
 * RetryCommandChecker, which passes everything to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class RetryCommandFixture extends CommandFixture {
  type GivenType = RetryCommandGiven

  def given(events: Event*) = new RetryCommandGiven(List(events: _*))

  /**
   * Shortcut for a check that starts from an empty event history.
   */
  def checker(input: RetryCommand.Input) = given().when(input)
}

class RetryCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = RetryCommandTypes
  type ActualCommandChecker = RetryCommandChecker

  override def when(input: RetryCommand.Input) =
    new RetryCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RetryCommandChecker(
  givenEvents: List[Event],
  	input:       RetryCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[RetryCommandTypes](
  RetryCommand,
  givenEvents,
  input,
  generalPrintList
)
