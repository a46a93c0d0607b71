/*
 * Binds the abstract command type members to the concrete classes inside AddCommentCommand and to
 * the package's DomainLogicRef.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.domain.command._
  
  trait AddCommentCommandTypes extends CommandTypes
  {
    type Input = AddCommentCommand.Input
    type Output = AddCommentCommand.Output
    type EventRaised = AddCommentCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
    type Pre = AddCommentCommand.Pre
    type Post = AddCommentCommand.Post
  }
