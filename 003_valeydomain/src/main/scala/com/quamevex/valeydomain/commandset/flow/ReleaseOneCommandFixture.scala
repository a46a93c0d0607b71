/*
 * Connects ReleaseOneCommand to the generic CommandFixture flow, where given records earlier
 * events and when supplies the command Input, yielding a checker typed by ReleaseOneCommandTypes.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import ReleaseOneCommand._

class ReleaseOneCommandFixture extends  CommandFixture {
	type GivenType = ReleaseOneCommandGiven
  def given(events: Event *) = new ReleaseOneCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class ReleaseOneCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ReleaseOneCommandTypes
	/**
	 * These type members let CommandGiven code refer to the concrete types and checker for this
	 * command.
	 */
	type ActualCommandChecker = ReleaseOneCommandChecker
  override def when(input: Input) = new ReleaseOneCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReleaseOneCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[ReleaseOneCommandTypes](
				 ReleaseOneCommand,
				 givenEvents,
				 input,
				 generalPrintList)
