/*
 * Wires NextInlineForTeamCommand into the given/when test flow. The fixture turns a sequence of
 * events into a Given, the Given's when combines them with an input, and the checker forwards the
 * events, the input and the print callbacks to CommandChecker together with
 * NextInlineForTeamCommand. Calls go in order: given first, then when.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.NextInlineForTeamCommand.Input

class NextInlineForTeamCommandFixture extends CommandFixture {

  type GivenType = NextInlineForTeamCommandGiven

  def given(events: Event*): NextInlineForTeamCommandGiven =
    new NextInlineForTeamCommandGiven(List(events: _*))

  def checker(input: Input): NextInlineForTeamCommandChecker = {
    given().when(input)
  }
}

class NextInlineForTeamCommandGiven(givenEvents: List[Event])
    extends CommandGiven {
  /**
   * These type members pin the Given to the NextInlineForTeam command types and to its specific
   * checker class.
   */
  type ActualCommandTypes = NextInlineForTeamCommandTypes
  type ActualCommandChecker = NextInlineForTeamCommandChecker

  override def when(
    input: Input
  ): NextInlineForTeamCommandChecker = {
    new NextInlineForTeamCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class NextInlineForTeamCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[NextInlineForTeamCommandTypes](
      NextInlineForTeamCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
