/*
 * Binds each abstract type of CommandTypes, including DomainLogicRef, to the matching type of
 * ScheduleTimeoutCommand, which extends Command with this trait so generic command code sees its
 * Input, Output, EventRaised, Pre and Post.
 */
package com.quamevex.valeydomain.commandset.flowinternal

trait ScheduleTimeoutCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {
	type Input = com.quamevex.valeydomain.commandset.flowinternal.ScheduleTimeoutCommand.Input
	type Output = com.quamevex.valeydomain.commandset.flowinternal.ScheduleTimeoutCommand.Output
	type EventRaised = ScheduleTimeoutCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
	type Pre = com.quamevex.valeydomain.commandset.flowinternal.ScheduleTimeoutCommand.Pre
	type Post = com.quamevex.valeydomain.commandset.flowinternal.ScheduleTimeoutCommand.Post
}
