/*
 * Test scaffolding for PullCommand. Events given to the fixture become the prior history, and
 * when(input) creates a PullCommandChecker. That checker hands the history, the input and the
 * print callbacks to CommandChecker typed by PullCommandTypes.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.PullCommand.Input

class PullCommandFixture extends CommandFixture {

  type GivenType = PullCommandGiven

  def given(events: Event*): PullCommandGiven =
    new PullCommandGiven(List(events: _*))

  /**
   * Same as given().when(input), so the input is checked with no earlier events.
   */
  def checker(input: Input): PullCommandChecker = {
    given().when(input)
  }
}

class PullCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullCommandTypes
  type ActualCommandChecker = PullCommandChecker

  override def when(
    input: Input
  ): PullCommandChecker = {
    new PullCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class PullCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[PullCommandTypes](
      PullCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
