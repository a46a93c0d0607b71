/*
 * Binds the CommandTypes members to AddCommentCommand's nested classes, so the command,
 * parameterised by this trait, works with concrete types.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.domain.command.CommandTypes

trait AddCommentCommandTypes extends CommandTypes
{
  // API
  type Input = AddCommentCommand.Input
  type Output = AddCommentCommand.Output
  type EventRaised = AddCommentCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    
  type Pre = AddCommentCommand.Pre
  type Post = AddCommentCommand.Post  
}
