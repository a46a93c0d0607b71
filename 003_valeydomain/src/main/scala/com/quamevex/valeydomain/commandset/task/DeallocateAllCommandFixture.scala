/*
 * Lets DeallocateAllCommand be tested in given/when form, with the given events, one Input and the
 * print list reaching a CommandChecker built for DeallocateAllCommand.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.DeallocateAllCommand.Input

class DeallocateAllCommandFixture extends CommandFixture {
  type GivenType = DeallocateAllCommandGiven

  /**
   * Events keep the order in which they were passed, and with no arguments the history is empty.
   */
  def given(events: Event*) = new DeallocateAllCommandGiven(List(events: _*))

  def checker(input: Input): DeallocateAllCommandChecker = given().when(input)
}

class DeallocateAllCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = DeallocateAllCommandTypes
  type ActualCommandChecker = DeallocateAllCommandChecker

  override def when(input: Input) = new DeallocateAllCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The object DeallocateAllCommand is passed as the command, with DeallocateAllCommandTypes as the
 * type parameter.
 */
class DeallocateAllCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[DeallocateAllCommandTypes](DeallocateAllCommand, givenEvents, input, generalPrintList)
