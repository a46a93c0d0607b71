package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.domain.command._

/**
 * Binds the abstract command types to the concrete classes nested in SaveMiTaskCommand.
 */
trait SaveMiTaskCommandTypes extends CommandTypes {
  type Input = SaveMiTaskCommand.Input
  type Output = SaveMiTaskCommand.Output
  type EventRaised = SaveMiTaskCommand.EventRaised
  //*** PreCondition start
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  //*** PreCondition end
  //*** Pre start
  type Pre = SaveMiTaskCommand.Pre
  //*** Pre end
  //*** Post start
  type Post = SaveMiTaskCommand.Post
  //*** Post end
}
