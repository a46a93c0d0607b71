/*
 * Test harness for RescueSelfMiFlowTaskCommand, chained from fixture to given to when to checker.
 * The checker has no code of its own and relies on CommandChecker, with
 * RescueSelfMiFlowTaskCommandTypes as its type parameter, for the actual checks.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import RescueSelfMiFlowTaskCommand._

class RescueSelfMiFlowTaskCommandFixture extends CommandFixture {

  type GivenType = RescueSelfMiFlowTaskCommandGiven

  /**
   * Each call makes a new Given, so Givens built by separate calls do not share an event list.
   */
  def given(events : Event*) : RescueSelfMiFlowTaskCommandGiven = new RescueSelfMiFlowTaskCommandGiven(List(events:_*))

  def checker(input : Input) : RescueSelfMiFlowTaskCommandChecker = given().when(input)
}

class RescueSelfMiFlowTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = RescueSelfMiFlowTaskCommandTypes

  type ActualCommandChecker = RescueSelfMiFlowTaskCommandChecker

  override def when(input : Input) : RescueSelfMiFlowTaskCommandChecker = {
    new RescueSelfMiFlowTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class RescueSelfMiFlowTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[RescueSelfMiFlowTaskCommandTypes](RescueSelfMiFlowTaskCommand, givenEvents, input, generalPrintList) {

}
