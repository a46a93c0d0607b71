/*
 * Wraps the generic CommandChecker for CancelLeafTaskCommand. The fixture makes a Given from any
 * number of events, and Given.when makes the checker that runs against them.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CancelLeafTaskCommandFixture extends CommandFixture {
  type GivenType = CancelLeafTaskCommandGiven
  def given(events: Event*) = new CancelLeafTaskCommandGiven(List(events: _*))
  def checker(input: CancelLeafTaskCommand.Input) = given().when(input)
}

/**
 * The type members tie this Given to the CancelLeafTask command types and checker class that
 * CommandGiven asks for.
 */
class CancelLeafTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelLeafTaskCommandTypes
  type ActualCommandChecker = CancelLeafTaskCommandChecker

  override def when(input: CancelLeafTaskCommand.Input) =
    new CancelLeafTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Passes CancelLeafTaskCommand itself as the command under test, so the inherited checking works
 * on its Input type.
 */
class CancelLeafTaskCommandChecker(
  givenEvents: List[Event],
  input: CancelLeafTaskCommand.Input,
  generalPrintList: List[() => Any]) extends CommandChecker[CancelLeafTaskCommandTypes](CancelLeafTaskCommand)(
    givenEvents, input, generalPrintList)
