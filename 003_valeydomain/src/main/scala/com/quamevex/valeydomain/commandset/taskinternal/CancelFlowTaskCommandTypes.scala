/*
 * Binds each abstract type of CommandTypes to CancelFlowTaskCommand's own classes.
 * CancelFlowTaskCommand extends Command with this trait as its type parameter, which is how the
 * generic command code learns the concrete Input, Output, events, Pre, Post and DomainLogicRef.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.smile.domain.command.CommandTypes

trait CancelFlowTaskCommandTypes extends CommandTypes {

   override type Input = CancelFlowTaskCommand.Input
   override type Output = CancelFlowTaskCommand.Output
   override type EventRaised = CancelFlowTaskCommand.EventRaised
   override type DomainLogicRef =
      com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
   override type Pre = CancelFlowTaskCommand.Pre
   override type Post = CancelFlowTaskCommand.Post
}
