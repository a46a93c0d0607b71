/*
 * Gives CancelTimeoutCommand the shared fixture pattern. The varargs events become a List held by
 * a Given. when combines that list with one input and the inherited print list to build a checker
 * typed to CancelTimeoutCommandTypes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CancelTimeoutCommandFixture extends CommandFixture {
  type GivenType = CancelTimeoutCommandGiven
  def given(events: Event*) = new CancelTimeoutCommandGiven(List(events: _*))
  def checker(input: CancelTimeoutCommand.Input) = given().when(input)
}

class CancelTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelTimeoutCommandTypes
  type ActualCommandChecker = CancelTimeoutCommandChecker

  override def when(input: CancelTimeoutCommand.Input) =
    // Given events, input and print callbacks are handed to the checker in the order its
    // constructor expects.
    new CancelTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelTimeoutCommandChecker(
  givenEvents: List[Event],
  input: CancelTimeoutCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CancelTimeoutCommandTypes](CancelTimeoutCommand)(
    givenEvents, input, generalPrintList)
