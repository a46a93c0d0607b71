/*
 * Binds each abstract type of the command framework to one of CancelCommand's nested classes or to
 * the shared task DomainLogicRef. CancelCommand extends Command with this trait, so its prod,
 * createPre and createPost get concrete signatures.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3._
//ValeyDomain::Task.cancel(taskId ObjectId, reason Option[String], whoDidIt Option[String])
trait CancelCommandTypes extends smile.domain.command.CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.CancelCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.CancelCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.CancelCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.CancelCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.CancelCommand.Post
}
