/*
 * Builds test checkers for DeallocateCommand in a given/when style. The fixture collects prior
 * events, the given step pairs them with a command input, and the checker hands both to the shared
 * CommandChecker bound to DeallocateCommand. Events keep the order in which they are passed.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.DeallocateCommand.Input

class DeallocateCommandFixture extends CommandFixture {

  type GivenType = DeallocateCommandGiven

  def given(events: Event*): DeallocateCommandGiven =
    new DeallocateCommandGiven(List(events: _*))

  /**
   * Shortcut for a run with no prior events, equal to given().when(input).
   */
  def checker(input: Input): DeallocateCommandChecker = {
    given().when(input)
  }
}

class DeallocateCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = DeallocateCommandTypes
  type ActualCommandChecker = DeallocateCommandChecker

  override def when(
    input: Input
  ): DeallocateCommandChecker = {
    new DeallocateCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class DeallocateCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[DeallocateCommandTypes](
      DeallocateCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
