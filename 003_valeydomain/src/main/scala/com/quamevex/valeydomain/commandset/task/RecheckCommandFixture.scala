/*
 * Wires RecheckCommand into the shared command test kit. The fixture turns varargs events into a
 * RecheckCommandGiven, and its when builds a RecheckCommandChecker over those events and an Input.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.RecheckCommand.Input

class RecheckCommandFixture  extends CommandFixture  {
  type GivenType = RecheckCommandGiven
  /**
   * The varargs are gathered into a List in call order, and calling with no arguments gives an
   * empty list.
   */
  def given(events: com.iteration3.smile.stream.Event*) = new RecheckCommandGiven(List(events:_*))

  def checker(input: Input) = given().when(input)
}

class RecheckCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  type ActualCommandTypes = RecheckCommandTypes

  type ActualCommandChecker = RecheckCommandChecker
  override def when(input: Input) = new RecheckCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RecheckCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[RecheckCommandTypes](RecheckCommand, givenEvents, input, generalPrintList)
