/*
 * Sets up ReleaseAllCommand for tests: prior events go into a Given, and each when call builds a
 * new checker from those events, one Input and the print list.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import ReleaseAllCommand._

class ReleaseAllCommandFixture extends  CommandFixture {
	type GivenType = ReleaseAllCommandGiven
  def given(events: Event *) = new ReleaseAllCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class ReleaseAllCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ReleaseAllCommandTypes
	type ActualCommandChecker = ReleaseAllCommandChecker
  // toList is taken at the moment when runs, so the checker gets the print list as it stands then.
  override def when(input: Input) = new ReleaseAllCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReleaseAllCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[ReleaseAllCommandTypes](
				 ReleaseAllCommand,
				 givenEvents,
				 input,
				 generalPrintList)
