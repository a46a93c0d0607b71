/*
 * Hooks ResetCommand into the shared test fixture: events given up front and one Input given to
 * when become a checker whose CommandChecker base is bound to the ResetCommand object.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import ResetCommand._

class ResetCommandFixture extends  CommandFixture {
	type GivenType = ResetCommandGiven
  def given(events: Event *) = new ResetCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class ResetCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ResetCommandTypes
	type ActualCommandChecker = ResetCommandChecker
  override def when(input: Input) = new ResetCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * Constructed only by ResetCommandGiven.when in this file, and it forwards its three arguments
 * unchanged.
 */
class ResetCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[ResetCommandTypes](
				 ResetCommand,
				 givenEvents,
				 input,
				 generalPrintList)
