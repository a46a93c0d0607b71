/*
 * Binds the abstract type members of CommandTypes to the nested classes of RemoveTagCommand, so
 * that Command[RemoveTagCommandTypes] can use them in its signatures. DomainLogicRef names the
 * same package-level type as the alias inside the object.
 */
package com.quamevex.valeydomain.commandset.task


import com.iteration3.smile.domain.command.CommandTypes


trait RemoveTagCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.RemoveTagCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.RemoveTagCommand.Post
}
