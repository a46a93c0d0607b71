/*
 * Defines the "stall all" command for a flow: its input, precondition checks, empty output, raised
 * event, post check and actor handling. A Pre wraps the input and domain logic reference and
 * lazily works out whether the named flow exists and is not already fully stalled. prod hands the
 * Pre to FlowCommandSetCode.stallAll for the event and pairs it with an empty Output. Actors
 * mixing in ActorFragment run executeAllTheWay on a queued message, inline or in a Future, and
 * reply only when the message asks for an ack.
 */
package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Actor, Status}
import com.iteration3._
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.stream.FlowStallAllNetSet
import play.api.libs.json.{Json, Writes}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

object StallAllCommand extends Command[StallAllCommandTypes] {
    val fqName = "ValeyDomain::Flow.stallAll"

    /**
     * Wrapped in Try so a failed lookup is held as a Failure instead of being thrown, and being
     * lazy the lookup runs only on first use.
     */
    lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
    lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

    /**
     * A fresh FlowCommandSetCode is built per call; the Output carries no fields, so the event is
     * the only real result.
     */
    def prod(pre:Pre, domainLogicRef:DomainLogicRef):(EventRaised, Output) = {
        new FlowCommandSetCode(domainLogicRef).stallAll(pre) -> Output()
    }

    def pre(f : Pre => EventRaised) = f
    /**
     * Adapts a function of Input into one of Pre by passing along pre.input.
     */
    def apply(f:Input => EventRaised) = (pre:Pre) => f(pre.input)

    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    def createDomainLogicRef = Smile.grab[DomainLogicRef]

    case class Input( fqFlowName:String) extends CommandInput {
        def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

        /**
         * A null name prints as "fqFlowName=null"; Input("a.b") prints
         * "StallAllCommand.Input(fqFlowName=a.b)".
         */
        override def toString() = "StallAllCommand.Input(" +
            (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + ")"
    }

    object Input {
        implicit val jsonWrites = new Writes[Input] {
            def writes(me: Input) = Json.obj(
                "fqFlowName" -> Json.toJson(me.fqFlowName)
            )
        }
    }

    def createPre(input:Input, domainLogicRef:DomainLogicRef) = Pre(input, domainLogicRef)
    case class Pre(input:Input, domainLogicRef:DomainLogicRef) extends CommandPre {
        def forceCompute() {}
        import com.iteration3.smile.common.ConstraintsChecker._
        /**
         * Lazy, so the domain query runs at most once per Pre, even though clist is rebuilt on
         * every call.
         */
        lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)
        // a flow that does not exist counts as not stalled here; flowNameExists reports it
        lazy val notAlreadyAllStalled = {
            if(flowNameExists) {
                !domainLogicRef.flowDomain.areAllFlowStalled(input.fqFlowName)
            }
            else {
                true
            }
        }

        /**
         * For a missing flow only "failed:flowNameExists" can fail, because notAlreadyAllStalled
         * is then true.
         */
        def clist = List(
            Constraint(
                "flowNameExists", "failed:flowNameExists", flowNameExists
            ),
            Constraint(
                "notAlreadyAllStalled", "failed:notAlreadyAllStalled", notAlreadyAllStalled
            ),
        )

        /**
         * Cached as a lazy val, while failFirst reruns the fail-first checker over the same list
         * each time it is called.
         */
        lazy val require = checkConstraints(
            clist
        )
        def failFirst() = checkConstraintsFailFirst(clist)
    }

    case class Output( ) extends CommandOutput {
        def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

        override def toString() = "Output()"
    }

    object Output {
        implicit val jsonWrites = new Writes[Output] {
            def writes(me: Output) = Json.obj()
        }
    }

    def createPost(domainLogicRef: DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) =
        new Post(pre.input, domainLogicRef, pre, output, eventRaised)
    class Post(input:Input, domainLogicRef: DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandPost {
        import com.iteration3.smile.common.ConstraintsChecker._

        /**
         * No post-conditions: the check runs over an empty list.
         */
        lazy val require = {
            def clist = List()
            checkConstraints(
                clist
            )
        }
    }

    class EventRaised(
                              val set:FlowStallAllNetSet
                          )(
                              val tagging:Tagging = Tagging()
                          ) extends CommandEventRaised
    {
        /**
         * copy keeps the current tagging, while withTagging keeps the set and swaps only the tag.
         */
        def copy(
                    set:FlowStallAllNetSet = this.set
                ) = new EventRaised(
            set
        )(tagging)

        def withTagging(tag:Tagging) = new EventRaised(
            set
        )(tag)

        /**
         * The set is the event's only payload, so the list has exactly one element.
         */
        val eventList = List(
            set
        )
    }
    object EventRaised{
        /**
         * Builds the event with a default Tagging().
         */
        def apply( set:FlowStallAllNetSet) = new EventRaised(
            set
        )()
    }

    trait ActorFragment { this:Actor =>
        def act(actorMessage:QMessage):Unit = {
            // Runs inline in the actor's handler; Try turns any exception into a Failure, which is
            // sent as Status.Failure only when ack is set and otherwise discarded.
            val t = Try { executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef) }
            if(actorMessage.ack) {
                t match {
                    case Success(output) => sender ! output
                    case Failure(e) => sender ! Status.Failure(e)
                }
            }
        }
        def actInFuture(actorMessage:QMessage):Unit = {
            val future = Future { executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef) }
            // capture the sender now; it is no longer valid when the future completes
            val recipient = sender
            // Without ack the future's outcome is never observed, so results and failures are
            // dropped.
            if(actorMessage.ack) {
                future.onComplete {
                    case Success(output) => recipient ! output
                    case Failure(e) => recipient ! Status.Failure(e)
                }
            }
        }
    }

    /**
     * act takes the domainLogicRef from commandSet, so the caller's command set decides which
     * domain is changed.
     */
    case class QMessage(commandSet: FlowCommandSet, input:Input, ack:Boolean) extends CommandQMessage

}

/**
 * Binds the generic command type members to StallAllCommand's own classes, which
 * Command[StallAllCommandTypes] relies on.
 */
trait StallAllCommandTypes extends CommandTypes {
    type Input = StallAllCommand.Input
    type Output = StallAllCommand.Output
    type EventRaised = StallAllCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
    type Pre = StallAllCommand.Pre
    type Post = StallAllCommand.Post
}
