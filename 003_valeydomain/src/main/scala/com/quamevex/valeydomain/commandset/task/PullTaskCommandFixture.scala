/*
 * Connects PullTaskCommand to the shared test harness. given(events) captures a history in
 * argument order, and when(input) builds a PullTaskCommandChecker from it. That checker passes the
 * history, the input and the print callbacks to CommandChecker bound to PullTaskCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.PullTaskCommand.Input

class PullTaskCommandFixture extends CommandFixture {

  /**
   * Names the Given type that this fixture's given method returns.
   */
  type GivenType = PullTaskCommandGiven

  def given(events: Event*): PullTaskCommandGiven =
    new PullTaskCommandGiven(List(events: _*))

  def checker(input: Input): PullTaskCommandChecker = {
    given().when(input)
  }
}

class PullTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullTaskCommandTypes
  type ActualCommandChecker = PullTaskCommandChecker

  override def when(
    input: Input
  ): PullTaskCommandChecker = {
    new PullTaskCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

/**
 * Has no body of its own; all assertions come from CommandChecker.
 */
class PullTaskCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[PullTaskCommandTypes](
      PullTaskCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
