/*
 * Gives RetryProcessorTaskCommand a given-when-then test setup. The fixture stores a starting
 * event list, the Given adds the input, and the checker passes everything along with the command
 * object to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import RetryProcessorTaskCommand._

class RetryProcessorTaskCommandFixture extends CommandFixture {

  type GivenType = RetryProcessorTaskCommandGiven

  def given(events : Event*) : RetryProcessorTaskCommandGiven = new RetryProcessorTaskCommandGiven(List(events:_*))

  def checker(input : Input) : RetryProcessorTaskCommandChecker = given().when(input)
}

class RetryProcessorTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = RetryProcessorTaskCommandTypes

  type ActualCommandChecker = RetryProcessorTaskCommandChecker

  override def when(input : Input) : RetryProcessorTaskCommandChecker = {
    new RetryProcessorTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

/**
 * The body is empty, so the command object and its Types parameter are the only things this
 * checker supplies to CommandChecker.
 */
class RetryProcessorTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[RetryProcessorTaskCommandTypes](RetryProcessorTaskCommand, givenEvents, input, generalPrintList) {

}
