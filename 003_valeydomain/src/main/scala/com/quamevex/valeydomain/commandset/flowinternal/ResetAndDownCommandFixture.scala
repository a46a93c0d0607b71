/*
 * Provides ResetAndDownCommand test scaffolding. A Given holds the earlier events, and its when
 * pairs them with an input. The Checker it returns runs CommandChecker bound to
 * ResetAndDownCommand and its ResetAndDownCommandTypes, so given must be called before when.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.stream._
import com.iteration3.smile.test._

  class ResetAndDownCommandFixture extends CommandFixture {

    override type GivenType = ResetAndDownCommandGiven
  
    def given(events: Event*): ResetAndDownCommandGiven = new ResetAndDownCommandGiven(List(events: _*))

    def checker(
      input: ResetAndDownCommand.Input
    ): ResetAndDownCommandChecker = {
      given().when(input)
    }
  }

  class ResetAndDownCommandGiven(givenEvents: List[Event]) extends CommandGiven {
    override type ActualCommandTypes = ResetAndDownCommandTypes

    override type ActualCommandChecker = ResetAndDownCommandChecker

    /**
     * Builds the checker from the stored events, this input, and a List snapshot of the inherited
     * print thunks.
     */
    override def when(input: ResetAndDownCommand.Input): ResetAndDownCommandChecker = {
      new ResetAndDownCommandChecker(givenEvents, input, generalPrintList.toList)
    }
  }

  class ResetAndDownCommandChecker(givenEvents: List[Event], input: ResetAndDownCommand.Input, generalPrintList: List[() => Any])
    extends CommandChecker[ResetAndDownCommandTypes](ResetAndDownCommand, givenEvents, 
    input, generalPrintList) {
  }
