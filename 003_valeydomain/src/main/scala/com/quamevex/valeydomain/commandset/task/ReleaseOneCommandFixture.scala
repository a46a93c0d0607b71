/*
 * Lets tests state prior events and an Input for ReleaseOneCommand and get back a
 * ReleaseOneCommandChecker. The Given holds the events, and the checker passes them along with the
 * command object to CommandChecker.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.commandset.task.ReleaseOneCommand.Input

class ReleaseOneCommandFixture  extends CommandFixture  {
  type GivenType = ReleaseOneCommandGiven
  def given(events: com.iteration3.smile.stream.Event*) = new ReleaseOneCommandGiven(List(events:_*))

  def checker(input: Input) = given().when(input)
}

class ReleaseOneCommandGiven(givenEvents: List[com.iteration3.smile.stream.Event]) extends CommandGiven {
  /**
   * These type members tie the generic CommandGiven to the ReleaseOne command types and to the
   * checker type that when returns.
   */
  type ActualCommandTypes = ReleaseOneCommandTypes

  type ActualCommandChecker = ReleaseOneCommandChecker
  override def when(input: Input) = new ReleaseOneCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReleaseOneCommandChecker(givenEvents: List[com.iteration3.smile.stream.Event], input: Input, generalPrintList: List[() => Any]) 
    extends CommandChecker[ReleaseOneCommandTypes](ReleaseOneCommand, givenEvents, input, generalPrintList)
