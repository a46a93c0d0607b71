/*
 * Binds the generic CommandTypes members to RaiseExceptionCommand's nested Input, Output,
 * EventRaised, Pre and Post, and to the package's DomainLogicRef. This lets
 * `Command[RaiseExceptionCommandTypes]` type its methods with these concrete classes.
 */
package com.quamevex.valeydomain.commandset.task

/**
 * This interface holds the types used by RaiseExceptionCommand
 */
trait RaiseExceptionCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand.Post
}
