/*
 * Test fixture for DoDeferredTaskCommand. Events passed to given become the starting history, and
 * when adds the command input. The checker built from them runs against DoDeferredTaskCommand
 * through CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test._

import com.iteration3.smile.stream.Event

import DoDeferredTaskCommand._

class DoDeferredTaskCommandFixture extends CommandFixture {

  type GivenType = DoDeferredTaskCommandGiven

  /**
   * The varargs are put into a List in call order, so calling with no events gives an empty
   * history.
   */
  def given(events : Event*) : DoDeferredTaskCommandGiven = new DoDeferredTaskCommandGiven(List(events:_*))

  def checker(input : Input) : DoDeferredTaskCommandChecker = given().when(input)
}

class DoDeferredTaskCommandGiven(givenEvents : List[Event]) extends CommandGiven {

  type ActualCommandTypes = DoDeferredTaskCommandTypes

  type ActualCommandChecker = DoDeferredTaskCommandChecker

  override def when(input : Input) : DoDeferredTaskCommandChecker = {
    new DoDeferredTaskCommandChecker(givenEvents, input, generalPrintList.toList)
  }
}

class DoDeferredTaskCommandChecker(givenEvents : List[Event], input : Input, generalPrintList : List[() => Any]) extends CommandChecker[DoDeferredTaskCommandTypes](DoDeferredTaskCommand, givenEvents, input, generalPrintList) {

}
