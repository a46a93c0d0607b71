/*
 * Given-when fixture for UpdateDocumentCommand: earlier events go into an
 * UpdateDocumentCommandGiven, and when combines them with an input. The resulting checker binds
 * them to UpdateDocumentCommand through CommandChecker.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.iteration3.smile.stream.Event

class UpdateDocumentCommandFixture extends CommandFixture {
  type GivenType = UpdateDocumentCommandGiven

  def given(events: Event*) = new UpdateDocumentCommandGiven(List(events:_*))

  def checker(input: UpdateDocumentCommand.Input) = given()
    .when(input)
}

class UpdateDocumentCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = UpdateDocumentCommandTypes
  type ActualCommandChecker = UpdateDocumentCommandChecker

  override def when(input: UpdateDocumentCommand.Input) = new UpdateDocumentCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The body is empty, so all checking behaviour comes from CommandChecker, which receives the
 * command object, events, input and print list in that order.
 */
class UpdateDocumentCommandChecker(
  givenEvents: List[Event],
  input: UpdateDocumentCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[UpdateDocumentCommandTypes](UpdateDocumentCommand, givenEvents, input, generalPrintList) {
}
