/*
 * Sets up EndTaskCommand tests in two steps, fixture.given(events) and then when(input), which
 * yield a checker bound to EndTaskCommand.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import EndTaskCommand._

class EndTaskCommandFixture extends CommandFixture {

  type GivenType = EndTaskCommandGiven

  def given(events : Event*) : EndTaskCommandGiven = new EndTaskCommandGiven(List(events:_*))

  /**
   * Same as given().when(input), so the command is checked against no earlier events.
   */
  def checker(input : Input) : EndTaskCommandChecker = given().when(input)
}

class EndTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = EndTaskCommandTypes

  /**
   * Binds the checker type of CommandGiven to this file's checker, which matches the return type
   * of when.
   */
  type ActualCommandChecker = EndTaskCommandChecker

  override def when(input : Input) : EndTaskCommandChecker = {
    new EndTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class EndTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[EndTaskCommandTypes](EndTaskCommand, givenEvents, input, generalPrintList) {

}
