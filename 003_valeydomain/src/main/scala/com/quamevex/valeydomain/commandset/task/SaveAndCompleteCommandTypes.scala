/*
 * Maps the framework's abstract command types to SaveAndCompleteCommand's nested classes and the
 * shared DomainLogicRef, so generic command code works with this command's concrete types.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.domain.command.CommandTypes

trait SaveAndCompleteCommandTypes extends CommandTypes {

	type Input = com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand.Input
	type Output = com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand.Output
	type EventRaised = com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand.EventRaised

	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

	type Pre = com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand.Pre
	type Post = com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand.Post

}
