/*
 * Feeds ChangePriorityCommand tests through the given/when chain: given captures prior events,
 * when adds the Input, and the checker forwards both, together with ChangePriorityCommand, to
 * CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.stream._
import com.iteration3.smile.test._
import com.quamevex.valeydomain.commandset.task.ChangePriorityCommand.Input

class ChangePriorityCommandFixture extends CommandFixture {
  type GivenType = ChangePriorityCommandGiven

  def given(events: Event*) = new ChangePriorityCommandGiven(List(events: _*))

  def checker(input: Input): ChangePriorityCommandChecker = given().when(input)
}

class ChangePriorityCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ChangePriorityCommandTypes
  type ActualCommandChecker = ChangePriorityCommandChecker

  override def when(input: Input) = new ChangePriorityCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Adds no members of its own and only fixes the command object and type parameter that
 * CommandChecker receives.
 */
class ChangePriorityCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[ChangePriorityCommandTypes](ChangePriorityCommand, givenEvents, input, generalPrintList)
