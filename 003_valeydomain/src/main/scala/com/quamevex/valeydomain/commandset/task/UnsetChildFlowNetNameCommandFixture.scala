/*
 * Harness for testing UnsetChildFlowNetNameCommand in given/when style. The fixture stores the
 * earlier events in a Given. The Given's when combines them with one input and the print list to
 * build a checker. That checker delegates to CommandChecker with UnsetChildFlowNetNameCommand and
 * its types.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class UnsetChildFlowNetNameCommandFixture extends CommandFixture {
  type GivenType = UnsetChildFlowNetNameCommandGiven

  def given(events: Event*) = new UnsetChildFlowNetNameCommandGiven(List(events: _*))

  /**
   * Starts with no prior events, so the command sees an empty history.
   */
  def checker(input: UnsetChildFlowNetNameCommand.Input) = given().when(input)
}

class UnsetChildFlowNetNameCommandGiven(givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes = UnsetChildFlowNetNameCommandTypes
  type ActualCommandChecker = UnsetChildFlowNetNameCommandChecker

  override def when(input: UnsetChildFlowNetNameCommand.Input) =
    // The print list is passed as a List, the type the checker constructor requires.
    new UnsetChildFlowNetNameCommandChecker(givenEvents, input, generalPrintList.toList)
}

class UnsetChildFlowNetNameCommandChecker(
  givenEvents: List[Event],
  	input:       UnsetChildFlowNetNameCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[UnsetChildFlowNetNameCommandTypes](
  UnsetChildFlowNetNameCommand,
  givenEvents,
  input,
  generalPrintList
)
