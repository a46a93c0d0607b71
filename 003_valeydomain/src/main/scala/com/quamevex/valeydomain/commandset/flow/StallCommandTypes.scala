/*
 * Aliases the stall command's input, output, event, domain-logic, pre- and post-condition types.
 * StallCommand extends Command with this trait, so the generic framework resolves each of these
 * names to StallCommand's classes.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.domain.command._
trait StallCommandTypes extends CommandTypes {
type Input = com.quamevex.valeydomain.commandset.flow.StallCommand.Input
type Output = com.quamevex.valeydomain.commandset.flow.StallCommand.Output
type EventRaised = com.quamevex.valeydomain.commandset.flow.StallCommand.EventRaised
type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
type Pre = com.quamevex.valeydomain.commandset.flow.StallCommand.Pre
type Post = com.quamevex.valeydomain.commandset.flow.StallCommand.Post
}
