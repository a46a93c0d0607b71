/*
 * Test harness for StartCommand. given captures the earlier events. when adds an input and builds
 * a StartCommandChecker that forwards StartCommand and those values to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class StartCommandFixture extends CommandFixture {
  type GivenType = StartCommandGiven

  def given(events: Event*) = new StartCommandGiven(List(events: _*))

  /**
   * Same as given().when(input), so no prior events are present.
   */
  def checker(input: StartCommand.Input) = given().when(input)
}

class StartCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  /**
   * Binds the Given's abstract type members to the StartCommand types.
   */
  type ActualCommandTypes = StartCommandTypes
  type ActualCommandChecker = StartCommandChecker

  override def when(input: StartCommand.Input) =
    new StartCommandChecker(givenEvents, input, generalPrintList.toList)
}

class StartCommandChecker(
  givenEvents: List[Event],
  	input:       StartCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[StartCommandTypes](
  StartCommand,
  givenEvents,
  input,
  generalPrintList
)
