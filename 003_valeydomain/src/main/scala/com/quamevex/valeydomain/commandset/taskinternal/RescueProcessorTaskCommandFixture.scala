/*
 * Wires RescueProcessorTaskCommand into the shared command test harness. A fixture creates a Given
 * that holds an event history, and the Given turns an input into a checker. The checker passes the
 * command, events, input and print list up to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import RescueProcessorTaskCommand._

class RescueProcessorTaskCommandFixture extends CommandFixture {

  type GivenType = RescueProcessorTaskCommandGiven

  def given(events : Event*) : RescueProcessorTaskCommandGiven = new RescueProcessorTaskCommandGiven(List(events:_*))

  def checker(input : Input) : RescueProcessorTaskCommandChecker = given().when(input)
}

class RescueProcessorTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = RescueProcessorTaskCommandTypes

  type ActualCommandChecker = RescueProcessorTaskCommandChecker

  override def when(input : Input) : RescueProcessorTaskCommandChecker = {
    // generalPrintList comes from CommandGiven and is passed on as a List.
    new RescueProcessorTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class RescueProcessorTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[RescueProcessorTaskCommandTypes](RescueProcessorTaskCommand, givenEvents, input, generalPrintList) {

}
