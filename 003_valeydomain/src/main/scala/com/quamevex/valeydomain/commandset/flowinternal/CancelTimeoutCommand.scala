/*
 * Defines a cancel-timeout command that takes a flow id and a state and turns them into one
 * FlowTimeoutCancelled event and an empty output. prod passes the Pre to
 * FlowInternalCommandSetCode.cancelTimeout to get the event. Pre and Post both check empty
 * constraint lists. ActorFragment runs executeAllTheWay on a queued message, either on the actor's
 * thread or in a Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import scala.concurrent.Future
import scala.util.Failure
import scala.util.Success
import scala.util.Try

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowTimeoutCancelled

import akka.actor.Actor
import akka.actor.Status
import play.api.libs.json.Json
import play.api.libs.json.Writes
import play.api.libs.json.JsObject

object CancelTimeoutCommand extends
	Command[CancelTimeoutCommandTypes] {

	type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

	case class Input(flowId: Id, state: String) extends CommandInput {
		/**
		 * Serialization goes through the companion's implicit jsonWrites, whose writes always
		 * builds a JsObject, so the cast holds.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString(): String = {
			// A null field prints as "name=null" instead of calling toString on it, e.g.
			// CancelTimeoutCommand.Input(flowId=null,state=open).
			s"CancelTimeoutCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${if (state == null) "state=null" else s"state=${state.toString}"})"
		}
	}

	object Input {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = {
				Json.obj(
					"flowId" -> Json.toJson(me.flowId),
					"state" -> Json.toJson(me.state)
				)
			}
		}
	}

	case class Output() extends CommandOutput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString(): String = "Output()"
	}

	object Output {
		implicit val jsonWrites = new Writes[Output] {
			// An Output carries no data and always serializes to {}.
			def writes(me: Output): JsObject = {
				Json.obj(
				)
			}
		}
	}

	/**
	 * tagging sits in a second parameter list, so copy leaves it out and keeps the current
	 * tagging, while withTagging swaps only the tagging.
	 */
	class EventRaised(
		val scheduled: FlowTimeoutCancelled
	)(
		val tagging: Tagging = new Tagging
	) extends CommandEventRaised {

		def copy(
			scheduled: FlowTimeoutCancelled = this.scheduled
		): EventRaised = {
			new EventRaised(scheduled)(tagging)
		}

		def withTagging(tag: Tagging): EventRaised = {
			new EventRaised(scheduled)(tag)
		}

		/**
		 * Holds exactly the one scheduled event.
		 */
		val eventList: List[FlowTimeoutCancelled] = {
			List[FlowTimeoutCancelled](
				scheduled
			)
		}
	}

	object EventRaised {
		def apply(
			scheduled: FlowTimeoutCancelled
		): EventRaised = {
			// Starts with a fresh default Tagging.
			new EventRaised(scheduled)()
		}
	}

	case class Pre(
		input: Input,
		domainLogicRef: DomainLogicRef
	) extends CommandPre {
		def forceCompute(): Unit = {
		}

		/**
		 * The list is empty, so the checkers have no constraints to evaluate. require runs them
		 * once and caches the result, while failFirst runs them again on each call.
		 */
		def clist = {
			List[Constraint](
			)
		}

		lazy val require: Map[String, String] = {
			ConstraintsChecker.checkConstraints(clist)
		}

		def failFirst(): Option[String] = {
			ConstraintsChecker.checkConstraintsFailFirst(clist)
		}
	}

	class Post(
		input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised
	) extends CommandPost {
		/**
		 * Post checks an empty constraint list in the same way.
		 */
		lazy val require: Map[String, String] = {
			def clist = {
				List[Constraint](
				)
			}
			ConstraintsChecker.checkConstraints(clist)
		}
	}

	def pre(
		f: Pre => EventRaised
	) = {
		// Returns the given function unchanged.
		f
	}

	/**
	 * Turns a function of Input into a function of Pre by passing it pre.input.
	 */
	def apply(
		f: Input => EventRaised
	): Pre => EventRaised = {
		(pre: Pre) => f(pre.input)
	}

	def prod(
		pre: Pre,
		domainLogicRef: DomainLogicRef
	): (EventRaised, Output) = {
		// The event comes from cancelTimeout, and the paired Output is always empty.
		new FlowInternalCommandSetCode(domainLogicRef).cancelTimeout(pre) -> new Output()
	}

	def createDomainLogicRef: DomainLogicRef = {
		Smile.grab[DomainLogicRef]
	}

	def createPre(
		input: Input, domainLogicRef: DomainLogicRef
	): Pre = {
		new Pre(input, domainLogicRef)
	}

	def createPost(
		domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised
	): Post = {
		// Post takes its input from pre, so the two cannot differ.
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)
	}

	case class QMessage(
		commandSet: FlowInternalCommandSet,
		input: Input,
		ack: Boolean
	) extends CommandQMessage

	trait ActorFragment { this: Actor =>
		def act(actorMessage: QMessage): Unit = {
			
			// Try turns any exception into a Failure instead of letting it escape act. When ack is
			// false, both outcomes are dropped.
			val t = Try {
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			}
			
			if (actorMessage.ack) {
				t match {
					case Success(output) => sender() ! output
					case Failure(e) => sender() ! Status.Failure(e)
				}
			}
		}
		
		def actInFuture(actorMessage: QMessage): Unit = {
			
			import scala.concurrent.ExecutionContext.Implicits.global
			
			// Runs on the global execution context rather than the actor's thread.
			val future = Future {
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			}
			// the sender must be captured here, before the future completes on another thread
			val recipient = sender()
			
			if (actorMessage.ack) {
				future onComplete {
					case Success(output) => recipient ! output
					case Failure(e) => recipient ! Status.Failure(e)
				}
			}
		}
	}

	val fqName = "ValeyDomain::FlowInternal.cancelTimeout"

	lazy val streamHandler: Try[DomainStreamHandler] = {
		Try {
			// Wrapped in Try so a failed lookup is kept as a Failure instead of being thrown.
			// Because the val is lazy, the lookup runs once, on first access.
			Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
		}
	}

	lazy val streamWriter: Option[StreamWriter] = {
		Some(ValeyStreamWriter)
	}
}

trait CancelTimeoutCommandTypes extends
	CommandTypes {
	/**
	 * These aliases bind the abstract types of CommandTypes to this command's own classes.
	 */
	type Input = CancelTimeoutCommand.Input
	type Output = CancelTimeoutCommand.Output
	type EventRaised = CancelTimeoutCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
	type Pre = CancelTimeoutCommand.Pre
	type Post = CancelTimeoutCommand.Post
}
