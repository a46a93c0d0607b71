/*
 * Given/when harness for StallCommand. StallCommandGiven holds the prior events. when(input)
 * returns a StallCommandChecker that passes StallCommand, the events, the input and the print list
 * to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class StallCommandFixture extends CommandFixture {
  type GivenType = StallCommandGiven

  def given(events: Event*) = new StallCommandGiven(List(events: _*))

  /**
   * Convenience form that uses an empty event history.
   */
  def checker(input: StallCommand.Input) = given().when(input)
}

class StallCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = StallCommandTypes
  type ActualCommandChecker = StallCommandChecker

  override def when(input: StallCommand.Input) =
    // The constructor arguments follow the order events, input, print list.
    new StallCommandChecker(givenEvents, input, generalPrintList.toList)
}

class StallCommandChecker(
  givenEvents: List[Event],
  	input:       StallCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[StallCommandTypes](
  StallCommand,
  givenEvents,
  input,
  generalPrintList
)
