/*
 * Binds every abstract type of CommandTypes to ResetAndDownCommand's classes and the package
 * DomainLogicRef, so generic command code works with these concrete types.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.smile.domain.command.CommandTypes

trait ResetAndDownCommandTypes extends CommandTypes {
	override type Input = ResetAndDownCommand.Input
	override type Output = ResetAndDownCommand.Output
	override type EventRaised = ResetAndDownCommand.EventRaised
	override type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
	override type Pre = ResetAndDownCommand.Pre
	override type Post = ResetAndDownCommand.Post
}
