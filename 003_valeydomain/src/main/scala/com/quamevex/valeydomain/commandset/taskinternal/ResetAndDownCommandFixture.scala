/*
 * Provides a fixture for ResetAndDownCommand tests. Earlier events go to given and the input goes
 * to when, and the returned checker evaluates ResetAndDownCommand over them through
 * CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import ResetAndDownCommand._

class ResetAndDownCommandFixture extends CommandFixture {

  type GivenType = ResetAndDownCommandGiven

  def given(events : Event*) : ResetAndDownCommandGiven = new ResetAndDownCommandGiven(List(events:_*))

  /**
   * For inputs that need no history, because it calls given with no arguments before when.
   */
  def checker(input : Input) : ResetAndDownCommandChecker = given().when(input)
}

class ResetAndDownCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = ResetAndDownCommandTypes

  /**
   * Lets when return the concrete checker type rather than a general one.
   */
  type ActualCommandChecker = ResetAndDownCommandChecker

  override def when(input : Input) : ResetAndDownCommandChecker = {
    new ResetAndDownCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class ResetAndDownCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[ResetAndDownCommandTypes](ResetAndDownCommand, givenEvents, input, generalPrintList) {

}
