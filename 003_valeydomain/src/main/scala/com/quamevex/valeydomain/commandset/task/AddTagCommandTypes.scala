/*
 * Binds each abstract type of the command framework to its AddTagCommand counterpart, so the
 * command can extend Command with these types.
 */
package com.quamevex.valeydomain.commandset.task

trait AddTagCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {
  type Input = AddTagCommand.Input
  type Output = AddTagCommand.Output
  type EventRaised = AddTagCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = AddTagCommand.Pre
  type Post = AddTagCommand.Post
}
