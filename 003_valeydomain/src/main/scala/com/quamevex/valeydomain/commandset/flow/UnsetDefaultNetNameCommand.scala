/*
 * Defines a command that unsets a flow's default net name. Pre holds the input and the domain
 * logic reference, and exposes a single constraint requiring the named flow to exist. prod hands
 * Pre to FlowCommandSetCode to build the FlowDefaultNetUnset event and pairs it with an empty
 * Output. Post adds no constraints of its own. ActorFragment runs the whole command through
 * executeAllTheWay, either on the actor's thread or in a Future, and replies to the sender only
 * when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flow

import scala.util.Try
import akka.actor._
import play.api.libs.json._
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.stream.Tagging
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.ValeyStreamWriter

import com.iteration3.Smile
import com.quamevex.valeystream.stream.FlowDefaultNetUnset
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandPost

object UnsetDefaultNetNameCommand extends Command[UnsetDefaultNetNameCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  val fqName = "ValeyDomain::Flow.unsetDefaultNetName"

  /**
   * Wrapped in Try and lazy, so a failed lookup is kept as a Failure on first access instead of
   * throwing when the object initialises.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * The event comes entirely from FlowCommandSetCode; this command never produces output data, so
   * Output is always empty.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new FlowCommandSetCode(domainLogicRef).unsetDefaultNetName(pre) -> Output()
  def pre(f: (Pre) => EventRaised) = f
  /**
   * Adapts a function over Input into one over Pre by passing it pre.input.
   */
  def apply(f: (Input) => EventRaised): (Pre) => EventRaised = {pre => f(pre.input)}

  def createDomainLogicRef: DomainLogicRef = {
    Smile.grab[DomainLogicRef]()
  }

  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  case class Input(fqFlowName: String) extends CommandInput {

    def toJson: JsObject = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }

    /**
     * The null check keeps toString from throwing; a null name prints as "fqFlowName=null".
     */
    override def toString(): String = s"UnsetDefaultNetNameCommand.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"})"
  }
  object Input {

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName)
      )
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute() {}

    /**
     * Lazy, so the flow lookup runs only when first read, such as when the constraint's closure is
     * evaluated, and at most once per Pre.
     */
    lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)

    /**
     * Built anew on each call, but the closure reads the lazy val, so require and failFirst share
     * one lookup result.
     */
    def clist: List[Constraint] = List(
      Constraint("flowNameExists", "failed:flowNameExists", { () => flowNameExists })(Nil)
    )

    lazy val require = ConstraintsChecker.checkConstraints(clist)

    /**
     * Unlike the lazy require, this re-runs the checker on every call, though the cached lookup is
     * reused.
     */
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

  }

  case class Output() extends CommandOutput {

    def toJson: JsObject = {
      Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }
  object Output {

    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  /**
   * Tagging sits in a second parameter list with a fresh default, so copy keeps the current
   * tagging while withTagging swaps it.
   */
  class EventRaised(val defaultNetUnset: FlowDefaultNetUnset)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(defaultNetUnset: FlowDefaultNetUnset = defaultNetUnset): EventRaised = {
      new EventRaised(defaultNetUnset)(tagging)
    }
    def withTagging(tag: Tagging) = new EventRaised(defaultNetUnset)(tag)

    /**
     * Always holds exactly the one event this command raises.
     */
    val eventList: List[FlowDefaultNetUnset] = List(defaultNetUnset)
  }
  object EventRaised {
    def apply(defaultNetUnset: FlowDefaultNetUnset): EventRaised = {
      new EventRaised(defaultNetUnset)()
    }
  }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {

    /**
     * With an empty constraint list, the post-condition adds no checks of its own.
     */
    lazy val require = {
      def clist: List[Constraint] = Nil

      ConstraintsChecker.checkConstraints(clist)
    }

  }

  trait ActorFragment { this: Actor =>
    def act(actorMessage: UnsetDefaultNetNameCommand.QMessage) = {
      // Any exception from running the command is captured here, so it never escapes the actor's
      // receive.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))

      // Without ack, both the result and any failure are dropped silently.
      if (actorMessage.ack) {
        t match {
          case scala.util.Success(output) => {
            sender ! output
          }
          case scala.util.Failure(e) => {
            // Replying with Status.Failure makes an Akka ask on the caller's side complete with
            // this exception.
            sender ! Status.Failure(e)
          }
        }
      }
    }

    def actInFuture(actorMessage: UnsetDefaultNetNameCommand.QMessage) = {
      import scala.concurrent.ExecutionContext.Implicits.global

      // Runs on the global execution context, off the actor's thread, so the actor can take new
      // messages before this completes.
      val future = scala.concurrent.Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // capture the sender now, it is no longer valid when the future completes
      val recipient = sender

      if (actorMessage.ack) {
        future.onComplete({
          case scala.util.Success(output) => {
            recipient ! output
          }
          case scala.util.Failure(e) => {
            recipient ! Status.Failure(e)
          }
        })
      }
    }
  }

}

/**
 * Binds Command's abstract type members to the concrete classes defined in the companion object
 * above.
 */
trait UnsetDefaultNetNameCommandTypes extends CommandTypes {
  type Input = UnsetDefaultNetNameCommand.Input
  type Output = UnsetDefaultNetNameCommand.Output
  type EventRaised = UnsetDefaultNetNameCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = UnsetDefaultNetNameCommand.Pre
  type Post = UnsetDefaultNetNameCommand.Post
}
