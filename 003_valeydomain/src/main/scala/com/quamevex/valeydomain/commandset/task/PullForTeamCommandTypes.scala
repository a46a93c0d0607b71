/*
 * Binds the abstract types of CommandTypes to the classes nested in PullForTeamCommand and to the
 * package's DomainLogicRef, so Command[PullForTeamCommandTypes] works with those concrete types.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.domain.command.CommandTypes

trait PullForTeamCommandTypes extends CommandTypes {
	type Input = com.quamevex.valeydomain.commandset.task.PullForTeamCommand.Input
	type Output = com.quamevex.valeydomain.commandset.task.PullForTeamCommand.Output
	type EventRaised = com.quamevex.valeydomain.commandset.task.PullForTeamCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
	type Pre = com.quamevex.valeydomain.commandset.task.PullForTeamCommand.Pre
	type Post = com.quamevex.valeydomain.commandset.task.PullForTeamCommand.Post
}
