/*
 * Binds the generic CommandTypes members to SaveCommand's nested classes, so
 * Command[SaveCommandTypes] works with the concrete types.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.domain.command.CommandTypes

trait SaveCommandTypes extends CommandTypes {
  type Input = SaveCommand.Input
  type Output = SaveCommand.Output
  type EventRaised = SaveCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = SaveCommand.Pre
  type Post = SaveCommand.Post
}
