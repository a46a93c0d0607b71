/*
 * Gives ProceedCommand the standard test scaffolding. given(events) holds an event history and
 * when(input) builds a ProceedCommandChecker, which is CommandChecker parameterised with
 * ProceedCommandTypes and pointed at ProceedCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.ProceedCommand.Input

class ProceedCommandFixture extends CommandFixture {

  type GivenType = ProceedCommandGiven

  def given(events: Event*): ProceedCommandGiven =
    new ProceedCommandGiven(List(events: _*))

  /**
   * Skips the event setup, so the command is checked against an empty history with the given
   * input.
   */
  def checker(input: Input): ProceedCommandChecker = {
    given().when(input)
  }
}

class ProceedCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ProceedCommandTypes
  type ActualCommandChecker = ProceedCommandChecker

  override def when(
    input: Input
  ): ProceedCommandChecker = {
    new ProceedCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

/**
 * Adds no members of its own; all checking behaviour comes from CommandChecker.
 */
class ProceedCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[ProceedCommandTypes](
      ProceedCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
