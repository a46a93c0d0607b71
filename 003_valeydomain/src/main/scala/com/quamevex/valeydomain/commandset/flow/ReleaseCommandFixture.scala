/*
 * Test wiring for ReleaseCommand: the fixture turns event varargs into a Given, the Given's when
 * turns an Input into a checker, and the checker binds ReleaseCommand and its types to
 * CommandChecker.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import ReleaseCommand._

class ReleaseCommandFixture extends  CommandFixture {
	type GivenType = ReleaseCommandGiven
  def given(events: Event *) = new ReleaseCommandGiven(List[Event](events: _*))
	/**
	 * Checks input against an empty event history, because given() is called with no events.
	 */
	def checker(input: Input) = given().when(input)
}

class ReleaseCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ReleaseCommandTypes
	type ActualCommandChecker = ReleaseCommandChecker
  override def when(input: Input) = new ReleaseCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReleaseCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[ReleaseCommandTypes](
				 ReleaseCommand,
				 givenEvents,
				 input,
				 generalPrintList)
