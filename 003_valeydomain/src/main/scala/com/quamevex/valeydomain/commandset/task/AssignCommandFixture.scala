/*
 * Builds given/when test scaffolding for AssignCommand: given events become a Given, and its when
 * step yields a checker tied to AssignCommand and its types.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.AssignCommand.Input

class AssignCommandFixture extends CommandFixture {
  type GivenType = AssignCommandGiven

  /**
   * The varargs are copied into a List in the order passed, and calling it with no events gives an
   * empty history.
   */
  def given(events: Event*) = new AssignCommandGiven(List(events: _*))

  def checker(input: Input): AssignCommandChecker = given().when(input)
}

class AssignCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AssignCommandTypes
  type ActualCommandChecker = AssignCommandChecker

  override def when(input: Input) = new AssignCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AssignCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[AssignCommandTypes](AssignCommand, givenEvents, input, generalPrintList)
