// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.domain.command

import scala.util.Try
import com.mongodb.WriteConcern
import com.iteration3.smile.stream.{Event, StreamWriter}

/** The types a command works with; each command object aliases them to its own nested classes. */
trait CommandTypes {
  type Input <: CommandInput
  type Output <: CommandOutput
  type EventRaised <: CommandEventRaised
  type DomainLogicRef
  type Pre <: CommandPre
  type Post <: CommandPost
}

/**
 * A command object: builds its Pre from the input, runs prod when the Pre passes, then appends the
 * raised events to its stream, applies them through its stream handler and publishes them.
 */
trait Command[T <: CommandTypes] {
  // Lets a command object declare its own DomainLogicRef alias, with or without override.
  private[command] type DomainLogicRef

  def fqName: String
  def streamHandler: Try[DomainStreamHandler]
  def streamWriter: Option[StreamWriter]
  def createDomainLogicRef: T#DomainLogicRef
  def createPre(input: T#Input, domainLogicRef: T#DomainLogicRef): T#Pre
  def createPost(domainLogicRef: T#DomainLogicRef, pre: T#Pre, output: T#Output, eventRaised: T#EventRaised): T#Post
  def prod(pre: T#Pre, domainLogicRef: T#DomainLogicRef): (T#EventRaised, T#Output)

  /** Runs the command; a failed pre-condition throws CommandRequireException with the failed constraints. */
  def executeAllTheWay(input: T#Input)(implicit domainLogicRef: T#DomainLogicRef): T#Output = {
    val pre = computedPre(input, domainLogicRef)
    if (pre.require.nonEmpty) throw CommandRequireException(fqName, pre.require)
    executePassedPre(pre, domainLogicRef)
  }

  def executeAllTheWay(input: T#Input, domainLogicRef: T#DomainLogicRef)(implicit d: DummyImplicit): T#Output =
    executeAllTheWay(input)(domainLogicRef)

  /** Runs the command only when its pre-conditions pass; None (and nothing written) otherwise. */
  def executeIfPrePass(input: T#Input)(implicit domainLogicRef: T#DomainLogicRef): Option[T#Output] = {
    val pre = computedPre(input, domainLogicRef)
    if (pre.require.nonEmpty) None else Some(executePassedPre(pre, domainLogicRef))
  }

  def executeIfPrePass(input: T#Input, domainLogicRef: T#DomainLogicRef)(implicit d: DummyImplicit): Option[T#Output] =
    executeIfPrePass(input)(domainLogicRef)

  /** A passing Pre is computed in full (forceCompute) before prod; a failing one only as far as its constraints go. */
  private def computedPre(input: T#Input, domainLogicRef: T#DomainLogicRef): T#Pre = {
    val pre = createPre(input, domainLogicRef)
    if (pre.require.isEmpty) pre.forceCompute()
    pre
  }

  private def executePassedPre(pre: T#Pre, domainLogicRef: T#DomainLogicRef): T#Output = {
    val handler = streamHandler.get
    val (eventRaised, output) = prod(pre, domainLogicRef)
    val postFailures = createPost(domainLogicRef, pre, output, eventRaised).require
    if (postFailures.nonEmpty) throw CommandRequireException(fqName, postFailures)
    handler.appendApplyPublish(streamWriter, Command.flattenEvents(eventRaised.eventList), Some(eventRaised.tagging), WriteConcern.ACKNOWLEDGED)
    output
  }
}

object Command {
  /** The events of an eventList in order, Options and Lists opened up. */
  def flattenEvents(eventList: List[Any]): List[Event] = eventList.flatMap {
    case event: Event => List(event)
    case option: Option[_] => flattenEvents(option.toList)
    case list: List[_] => flattenEvents(list)
  }
}
