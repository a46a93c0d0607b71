/*
 * Test harness for SaveAndCompleteCommand. given records the prior events. when joins them with an
 * input and the print list into a checker. The checker is a thin subclass that hands
 * SaveAndCompleteCommand and those values to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class SaveAndCompleteCommandFixture extends CommandFixture {
  type GivenType = SaveAndCompleteCommandGiven

  /**
   * Keeps the varargs in call order, so the checker gets the events in the order they were
   * written.
   */
  def given(events: Event*) = new SaveAndCompleteCommandGiven(List(events: _*))

  def checker(input: SaveAndCompleteCommand.Input) = given().when(input)
}

class SaveAndCompleteCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = SaveAndCompleteCommandTypes
  type ActualCommandChecker = SaveAndCompleteCommandChecker

  override def when(input: SaveAndCompleteCommand.Input) =
    // The print list is handed over as a List, the type the checker's constructor takes.
    new SaveAndCompleteCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SaveAndCompleteCommandChecker(
  givenEvents: List[Event],
  	input:       SaveAndCompleteCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SaveAndCompleteCommandTypes](
  SaveAndCompleteCommand,
  givenEvents,
  input,
  generalPrintList
)
