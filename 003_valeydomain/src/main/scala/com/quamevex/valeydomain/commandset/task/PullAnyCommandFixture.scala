/*
 * Lets tests run PullAnyCommand against a chosen event history. The fixture wraps the events, the
 * Given's when attaches an input, and the checker passes everything, including the print
 * callbacks, to CommandChecker for PullAnyCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.PullAnyCommand.Input

class PullAnyCommandFixture extends CommandFixture {

  type GivenType = PullAnyCommandGiven

  def given(events: Event*): PullAnyCommandGiven =
    new PullAnyCommandGiven(List(events: _*))

  def checker(input: Input): PullAnyCommandChecker = {
    given().when(input)
  }
}

class PullAnyCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullAnyCommandTypes
  type ActualCommandChecker = PullAnyCommandChecker

  override def when(
    input: Input
  ): PullAnyCommandChecker = {
    // Each when call builds a fresh checker from the same stored events, so one Given can serve
    // several inputs.
    new PullAnyCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class PullAnyCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[PullAnyCommandTypes](
      PullAnyCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
