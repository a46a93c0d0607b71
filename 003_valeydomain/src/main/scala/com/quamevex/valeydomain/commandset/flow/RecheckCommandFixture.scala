/*
 * Builds RecheckCommand test checkers in two steps: given fixes the prior events, then when adds
 * the Input and the current print list, and the checker hands all three to CommandChecker with
 * RecheckCommand.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import RecheckCommand._

class RecheckCommandFixture extends  CommandFixture {
	type GivenType = RecheckCommandGiven
  // Copies the varargs into a List, so the Given holds the events in call order.
  def given(events: Event *) = new RecheckCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class RecheckCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RecheckCommandTypes
	type ActualCommandChecker = RecheckCommandChecker
  override def when(input: Input) = new RecheckCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RecheckCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[RecheckCommandTypes](
				 RecheckCommand,
				 givenEvents,
				 input,
				 generalPrintList)
