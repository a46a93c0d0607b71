/*
 * Test scaffolding for RescueCommand: given stores earlier events, when combines them with an
 * Input and the print list, and the checker passes these to CommandChecker typed by
 * RescueCommandTypes.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import RescueCommand._

class RescueCommandFixture extends  CommandFixture {
	type GivenType = RescueCommandGiven
  def given(events: Event *) = new RescueCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class RescueCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RescueCommandTypes
	type ActualCommandChecker = RescueCommandChecker
  // Each call makes a new checker, so one Given can be reused for several inputs.
  override def when(input: Input) = new RescueCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RescueCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[RescueCommandTypes](
				 RescueCommand,
				 givenEvents,
				 input,
				 generalPrintList)
