/*
 * Builds test checkers for SetChildFlowNetNameCommand. The fixture stores the prior events. The
 * Given's when method adds the command input and the print list. The resulting checker hands
 * SetChildFlowNetNameCommand plus those three values to CommandChecker, which works on
 * SetChildFlowNetNameCommandTypes.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class SetChildFlowNetNameCommandFixture extends CommandFixture {
  type GivenType = SetChildFlowNetNameCommandGiven

  def given(events: Event*) = new SetChildFlowNetNameCommandGiven(List(events: _*))

  /**
   * Skips given(...), so the input is checked with no earlier events.
   */
  def checker(input: SetChildFlowNetNameCommand.Input) = given().when(input)
}

class SetChildFlowNetNameCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = SetChildFlowNetNameCommandTypes
  type ActualCommandChecker = SetChildFlowNetNameCommandChecker

  override def when(input: SetChildFlowNetNameCommand.Input) =
    // The checker receives the inherited print list, converted with toList.
    new SetChildFlowNetNameCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SetChildFlowNetNameCommandChecker(
  givenEvents: List[Event],
  	input:       SetChildFlowNetNameCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[SetChildFlowNetNameCommandTypes](
  SetChildFlowNetNameCommand,
  givenEvents,
  input,
  generalPrintList
)
