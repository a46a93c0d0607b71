/*
 * Defines the command that force-completes a flow: a JSON-writable input holding a flow id and
 * optional comment, an empty output, and two event wrappers for the flow itself or a child flow.
 * Pre lazily checks that the flow id exists and that the flow sits in the exit queue. prod passes
 * a Pre to FlowCommandSetCode.forceComplete to get the raised event, paired with an empty Output.
 * ActorFragment runs executeAllTheWay with the command set's DomainLogicRef, either inline or in a
 * Future, and replies to the sender only when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.flow

import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._
import com.iteration3._
import com.iteration3.smile.IdWrites
import play.api.libs.json._
import com.iteration3.smile.Id
import com.iteration3.smile.common._
import com.iteration3.smile.stream.Tagging
import com.iteration3.smile.domain.command.DomainStreamHandler
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util._
import akka.actor.Status
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.stream.StreamWriter

/**
 * The type parameter ForceCompleteCommandTypes, at the end of this file, binds the Command's
 * abstract types to the classes nested here.
 */
object ForceCompleteCommand extends Command[ForceCompleteCommandTypes] {
  val fqName = "ValeyDomain::Flow.forceComplete"

  case class Input(
    flowId: Id,
    comment: Option[String] = None
  ) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields are printed as the word null rather than throwing, so Input(null, None) prints
     * as ForceCompleteCommand.Input(flowId=null,comment=None).
     */
    override def toString(): String =
      "ForceCompleteCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
        "," +
        (if (comment == null) "comment=null" else "comment=" + comment.toString) +
        ")"
  }

  object Input {
    /**
     * Input.toJson goes through this Writes, and its cast to JsObject holds because writes always
     * builds a Json.obj.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "comment" -> Json.toJson(me.comment)
      )
    }
  }

  case class Output(
  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  
  trait EventRaised extends CommandEventRaised {
    /**
     * The cast is wrapped in Try, so a mismatched instance becomes None instead of a
     * ClassCastException; asSelf on a Child gives None.
     */
    def asSelf = Try {
      this.asInstanceOf[EventRaised.Self]
    }.toOption

    def asChild = Try {
      this.asInstanceOf[EventRaised.Child]
    }.toOption
  }

  object EventRaised {
    /**
     * Tagging sits in a second parameter list, so copy carries the current tagging over while
     * withTagging swaps in another one.
     */
    class Self(
      val completed: FlowForceCompleted
    )(
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      def copy(
        completed: FlowForceCompleted = completed
      ) : Self = {
        new Self(
          completed
        )(
          tagging
        )
      }

      def withTagging(
        tag: Tagging
      ) : Self = {
        new Self(
          completed
        )(
          tag
        )
      }

      /**
       * Each Self raises exactly one event, the FlowForceCompleted it wraps.
       */
      val eventList = List(completed)
    }

    class Child(
      val childCompleted: ChildFlowForceCompleted
    )(
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      def copy(
        childCompleted: ChildFlowForceCompleted = childCompleted
      ) : Child = {
        new Child(
          childCompleted
        )(
          tagging
        )
      }

      def withTagging(
        tag: Tagging
      ) : Child = {
        new Child(
          childCompleted
        )(
          tag
        )
      }

      /**
       * Like Self, a Child raises just its one ChildFlowForceCompleted event.
       */
      val eventList = List(childCompleted)
    }

    /**
     * self and child build wrappers with a fresh default Tagging.
     */
    def self(
      completed: FlowForceCompleted
    ) : Self = {
      new Self(
        completed
      )()
    }

    def child(
      childCompleted: ChildFlowForceCompleted
    ) : Child = {
      new Child(
        childCompleted
      )()
    }
  }

  //==================================
  // Pre

  case class Pre(
    input: Input,
    domainLogicRef: DomainLogicRef
  ) extends CommandPre {
    def forceCompute(): Unit = {}

    /**
     * Lazy, so the flow domain is queried at most once per Pre, and only when a check or require
     * first reads it.
     */
    lazy val flowIdExists: Boolean = domainLogicRef.flowDomain.flowIdExists(input.flowId)
    /**
     * An unknown id yields true here, so only the flowIdExists check fails for it and isInExitQ is
     * never called with that id.
     */
    lazy val flowInExitQ: Boolean = flowIdExists match {
      case true => domainLogicRef.flowDomain.isInExitQ(input.flowId)
      case _ => true
    }

    /**
     * flowIdExists _ eta-expands the lazy val into a function, which defers the domain lookup
     * until the checker calls it. flowIdExists is listed first, so it comes first in the list
     * failFirst is given.
     */
    def clist = List[Constraint](
      new Constraint(
        fieldId = "flowIdExists",
        errorCode = "failed:flowIdExists",
        check = flowIdExists _,
        data = List()
      ),
      new Constraint(
        fieldId = "flowInExitQ",
        errorCode = "failed:flowInExitQ",
        check = flowInExitQ _,
        data = List()
      )
    )

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  //==================================
  // Post

  class Post(
    input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandPost {
    /**
     * No postconditions are declared, so require is built from an empty constraint list.
     */
    lazy val require: Map[String, String] = {
      def clist = List[Constraint]()
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  //==================================
  // QMessage and ActorFragment

  case class QMessage(
    commandSet: FlowCommandSet, 
    input: Input, 
    ack: Boolean
  ) extends CommandQMessage
  
  trait ActorFragment {
    this: akka.actor.Actor =>
    /**
     * This runs on the actor's own thread and blocks it until the command finishes. Try captures
     * any exception so it can be sent back as Status.Failure, which fails an ask future instead of
     * leaving it to time out.
     */
    def act(actorMessage: QMessage) = {
      val t = Try {
        executeAllTheWay(
          actorMessage.input, 
          actorMessage.commandSet.domainLogicRef
        )
      }

      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! Status.Failure(e) 
        }
      }
    }

    def actInFuture(actorMessage: QMessage) = {
      val future = Future {
        executeAllTheWay(
          actorMessage.input, 
          actorMessage.commandSet.domainLogicRef
        )
      }

      // sender is read here, before the Future completes, because the actor's sender changes once
      // it takes the next message, and reading it inside the callback could reply to the wrong
      // actor.
      val recipient = sender
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }

  //==================================
  // These must be supplied
  //

  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(
    input: Input, 
    domainLogicRef: DomainLogicRef
  ): Pre = {
    new Pre(
      input, 
      domainLogicRef
    )
  }

  def createPost(
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ): Post = {
    new Post(
      pre.input, 
      domainLogicRef, 
      pre, 
      output, 
      eventRaised
    )
  }

  /**
   * Produce Event from Pre
   */
  def prod(
    pre: Pre,
    domainLogicRef: DomainLogicRef
  ): (EventRaised, Output) = {
    // The event comes from the domain code, and the Output paired with it is always a fresh empty
    // one.
    new FlowCommandSetCode(domainLogicRef).forceComplete(pre) -> Output()
  }

  /**
   * Helpers
   */
  def pre(f: Pre => EventRaised) = f
  /**
   * Lifts an Input-based function into a Pre-based one by reading pre.input, for example apply(in
   * => EventRaised.self(...)).
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = {
    (pre: Pre) => f(pre.input)
  }

  //==================================
  // Stream handlers
  //
  lazy val streamHandler: Try[DomainStreamHandler] = 
    // The lookup is wrapped in Try and made lazy, so a missing binding becomes a Failure on first
    // access instead of throwing while the object initialises.
    Try {
      Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
    }
  /**
   * A writer is always present: ValeyStreamWriter.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

}

/**
 * Points each abstract type of CommandTypes at the matching class in ForceCompleteCommand, so the
 * generic Command machinery works with these concrete types.
 */
trait ForceCompleteCommandTypes extends CommandTypes {
  type Input = ForceCompleteCommand.Input
  type Output = ForceCompleteCommand.Output
  type EventRaised = ForceCompleteCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  type Pre = ForceCompleteCommand.Pre
  type Post = ForceCompleteCommand.Post
}
