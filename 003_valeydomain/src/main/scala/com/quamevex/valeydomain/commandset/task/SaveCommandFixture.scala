/*
 * Given/when harness for SaveCommand. The prior events go from given into the Given. The input
 * joins them at when to build a SaveCommandChecker that delegates to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class SaveCommandFixture extends CommandFixture {
  type GivenType = SaveCommandGiven

  def given(events: Event*) = new SaveCommandGiven(List(events: _*))

  /**
   * Calling given() with no arguments gives an empty List of prior events.
   */
  def checker(input: SaveCommand.Input) = given().when(input)
}

class SaveCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = SaveCommandTypes
  type ActualCommandChecker = SaveCommandChecker

  override def when(input: SaveCommand.Input) =
    new SaveCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SaveCommandChecker(
  givenEvents: List[Event],
  	input:       SaveCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SaveCommandTypes](
  SaveCommand,
  givenEvents,
  input,
  generalPrintList
)
