/*
 * Lets tests of RemoveTagValueCommand state prior events, then an Input, and get back a checker;
 * each step only forwards its arguments, and CommandChecker receives the command object, events,
 * Input and print list.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.test._
import com.iteration3.smile.stream._
import RemoveTagValueCommand._

class RemoveTagValueCommandFixture extends  CommandFixture {
	type GivenType = RemoveTagValueCommandGiven
  // Calling given with no events produces an empty list, which checker depends on.
  def given(events: Event *) = new RemoveTagValueCommandGiven(List[Event](events: _*))
	def checker(input: Input) = given().when(input)
}

class RemoveTagValueCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RemoveTagValueCommandTypes
	type ActualCommandChecker = RemoveTagValueCommandChecker
  override def when(input: Input) = new RemoveTagValueCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RemoveTagValueCommandChecker(
	 givenEvents: List[Event],
	 input: Input,
	 generalPrintList: List[() => Any]) extends CommandChecker[RemoveTagValueCommandTypes](
				 RemoveTagValueCommand,
				 givenEvents,
				 input,
				 generalPrintList)
