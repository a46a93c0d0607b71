/*
 * Binds each command type slot to ReleaseOneCommand's Input, Output, EventRaised, Pre and Post
 * classes and to the package's DomainLogicRef, so ReleaseOneCommand can extend Command with them.
 */
package com.quamevex.valeydomain.commandset.flow

import com.iteration3.smile.domain.command._

trait ReleaseOneCommandTypes extends CommandTypes {

  type Input = com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand.Input
  type Output = com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand.Post
  }
