/*
 * Wires ForceFireConnectorCommand into the shared given/when test flow: the fixture gathers prior
 * events into a Given, and that Given's when pairs them with one Input to build a checker for this
 * command.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import ForceFireConnectorCommand._

class ForceFireConnectorCommandFixture extends  CommandFixture {
	type GivenType = ForceFireConnectorCommandGiven
  def given(events: Event *) = new ForceFireConnectorCommandGiven(List[Event](events: _*))
	/**
	 * Shortcut with no prior events, because calling given() with no arguments yields an empty
	 * list before when runs.
	 */
	def checker(input: Input) = given().when(input)
}

class ForceFireConnectorCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ForceFireConnectorCommandTypes
	type ActualCommandChecker = ForceFireConnectorCommandChecker
  override def when(input: Input) = new ForceFireConnectorCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ForceFireConnectorCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[ForceFireConnectorCommandTypes](
				 ForceFireConnectorCommand,
				 givenEvents,
				 input,
				 generalPrintList)
