/*
 * Fixture, Given and checker for testing RetrySelfTaskCommand. Call given with earlier events,
 * then call when with an input, and use the checker it returns.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import RetrySelfTaskCommand._

class RetrySelfTaskCommandFixture extends CommandFixture {

  type GivenType = RetrySelfTaskCommandGiven

  /**
   * The arguments are kept in the order given and become the history the checker receives.
   */
  def given(events : Event*) : RetrySelfTaskCommandGiven = new RetrySelfTaskCommandGiven(List(events:_*))

  def checker(input : Input) : RetrySelfTaskCommandChecker = given().when(input)
}

class RetrySelfTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  /**
   * Sets the command types to RetrySelfTaskCommandTypes, the same type the checker passes to
   * CommandChecker.
   */
  type ActualCommandTypes = RetrySelfTaskCommandTypes

  type ActualCommandChecker = RetrySelfTaskCommandChecker

  override def when(input : Input) : RetrySelfTaskCommandChecker = {
    new RetrySelfTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class RetrySelfTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[RetrySelfTaskCommandTypes](RetrySelfTaskCommand, givenEvents, input, generalPrintList) {

}
