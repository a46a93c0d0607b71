/*
 * Sets up given/when checks for StartNextCommand. Prior events collected by given are combined
 * with an input in when. The resulting StartNextCommandChecker delegates to CommandChecker with
 * StartNextCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class StartNextCommandFixture extends CommandFixture {
  type GivenType = StartNextCommandGiven

  def given(events: Event*) = new StartNextCommandGiven(List(events: _*))

  /**
   * Checks the input against a history with no events in it.
   */
  def checker(input: StartNextCommand.Input) = given().when(input)
}

class StartNextCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  /**
   * These type members tie the Given to StartNextCommandTypes and its checker.
   */
  type ActualCommandTypes = StartNextCommandTypes
  type ActualCommandChecker = StartNextCommandChecker

  override def when(input: StartNextCommand.Input) =
    new StartNextCommandChecker(givenEvents, input, generalPrintList.toList)
}

class StartNextCommandChecker(
  givenEvents: List[Event],
  	input:       StartNextCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[StartNextCommandTypes](
  StartNextCommand,
  givenEvents,
  input,
  generalPrintList
)
