/*
 * Provides the given/when/checker chain for RemoveTagCommand tests; the events and the Input pass
 * unchanged through the Given into a checker built on CommandChecker with the RemoveTagCommand
 * object.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import RemoveTagCommand._

class RemoveTagCommandFixture extends  CommandFixture {
	type GivenType = RemoveTagCommandGiven
  def given(events: Event *) = new RemoveTagCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class RemoveTagCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RemoveTagCommandTypes
	type ActualCommandChecker = RemoveTagCommandChecker
  override def when(input: Input) = new RemoveTagCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Adds nothing of its own; it only fixes the command object and the type parameter for
 * CommandChecker.
 */
class RemoveTagCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[RemoveTagCommandTypes](
				 RemoveTagCommand,
				 givenEvents,
				 input,
				 generalPrintList)
