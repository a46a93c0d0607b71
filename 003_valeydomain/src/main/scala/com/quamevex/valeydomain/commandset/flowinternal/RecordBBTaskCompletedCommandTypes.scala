// pkg
package com.quamevex.valeydomain.commandset.flowinternal

// internal imports
import com.iteration3.smile.domain.command._

 // Ties the framework's abstract type members to this command's nested classes;
 // RecordBBTaskCompletedCommand passes this trait as its Command type parameter.
 trait RecordBBTaskCompletedCommandTypes extends CommandTypes {
  type Input = RecordBBTaskCompletedCommand.Input
  type Output = RecordBBTaskCompletedCommand.Output
  type EventRaised = RecordBBTaskCompletedCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
  type Pre = RecordBBTaskCompletedCommand.Pre
  type Post = RecordBBTaskCompletedCommand.Post
}
