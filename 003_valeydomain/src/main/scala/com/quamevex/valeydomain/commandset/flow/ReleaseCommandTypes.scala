/*
 * Binds CommandTypes' abstract types to ReleaseCommand's nested classes and to this package's
 * DomainLogicRef for use by Command.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.domain.command.CommandTypes

trait ReleaseCommandTypes extends CommandTypes {
  type Input = ReleaseCommand.Input
  type Output = ReleaseCommand.Output
  type EventRaised = ReleaseCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = ReleaseCommand.Pre
  type Post = ReleaseCommand.Post
}
