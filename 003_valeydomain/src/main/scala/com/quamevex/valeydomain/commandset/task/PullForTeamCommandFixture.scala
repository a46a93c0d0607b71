/*
 * Provides given/when test support for PullForTeamCommand. The fixture stores prior events,
 * when(input) joins them with an input, and the checker delegates to CommandChecker with
 * PullForTeamCommand and its types.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.PullForTeamCommand.Input

class PullForTeamCommandFixture extends CommandFixture {

  type GivenType = PullForTeamCommandGiven

  def given(events: Event*): PullForTeamCommandGiven =
    new PullForTeamCommandGiven(List(events: _*))

  def checker(input: Input): PullForTeamCommandChecker = {
    given().when(input)
  }
}

class PullForTeamCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullForTeamCommandTypes
  type ActualCommandChecker = PullForTeamCommandChecker

  /**
   * when takes the Input type imported from PullForTeamCommand, so inputs of other commands do not
   * type-check here.
   */
  override def when(
    input: Input
  ): PullForTeamCommandChecker = {
    new PullForTeamCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class PullForTeamCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[PullForTeamCommandTypes](
      PullForTeamCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
