/*
 * Supplies NextInlineCommand tests with a fixture whose given step records prior events and whose
 * when step produces a checker. That checker is a CommandChecker typed by NextInlineCommandTypes
 * and given the NextInlineCommand object to exercise.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandFixture
import com.iteration3.smile.test.CommandGiven
import com.quamevex.valeydomain.commandset.task.NextInlineCommand.Input

class NextInlineCommandFixture extends CommandFixture {

  type GivenType = NextInlineCommandGiven

  /**
   * The varargs are copied into a List in argument order, so calling given() with no arguments
   * yields an empty event history.
   */
  def given(events: Event*): NextInlineCommandGiven =
    new NextInlineCommandGiven(List(events: _*))

  def checker(input: Input): NextInlineCommandChecker = {
    given().when(input)
  }
}

class NextInlineCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = NextInlineCommandTypes
  type ActualCommandChecker = NextInlineCommandChecker

  override def when(
    input: Input
  ): NextInlineCommandChecker = {
    new NextInlineCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
  }
}

class NextInlineCommandChecker(
  givenEvents: List[Event],
  input: Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[NextInlineCommandTypes](
      NextInlineCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
