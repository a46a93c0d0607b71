/*
 * Defines the command that schedules a flow timeout: an Input naming the flow, state and time, an
 * empty Output, and an EventRaised carrying one FlowTimeoutScheduled event. prod hands a Pre to
 * FlowInternalCommandSetCode.scheduleTimeout, which builds the event, and pairs it with an empty
 * Output. Actors mixing in ActorFragment take a QMessage, run executeAllTheWay against the command
 * set's domain logic, and reply with the output or a Status.Failure only when ack is set. Pre and
 * Post check empty constraint lists.
 */
package com.quamevex.valeydomain.commandset.flowinternal
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.Tagging
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites, DateTimeWrites}

import scala.util.Try
import akka.actor._
import scala.util.Success
import scala.util.Failure
import scala.concurrent._
import ExecutionContext.Implicits.global
import com.quamevex.valeystream.stream.FlowTimeoutScheduled

/**
  * A command that schedules a flow timeout
  */
object ScheduleTimeoutCommand extends Command[ScheduleTimeoutCommandTypes]{
	val fqName = "ValeyDomain::FlowInternal.scheduleTimeout"
	
	/**
	 * Lazy and wrapped in Try, so a failed lookup is kept as a Failure on first access instead of
	 * being thrown when the object initialises.
	 */
	lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

	case class Input (
			/**
			  * The ID of the flow to time out
			  */
			flowId: Id, 
			/**
			  * The name of the state in which the flow will be timed out
			  */
			state: String, 
			/**
			  * The time at which the timeout will occur
			  */
			at: com.iteration3.smile.DateTime) extends com.iteration3.smile.domain.command.CommandInput with Serializable {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Null-safe: an unset field prints as "name=null" instead of throwing.
		 */
		override def toString(): String = "ScheduleTimeoutCommand.Input(" + 
			(if (this.flowId == null) "flowId=null" else "flowId=" + this.flowId.toString) + "," + 
			(if (this.state == null) "state=null" else "state=" + this.state.toString) + "," + 
			(if (this.at == null) "at=null" else "at=" + this.at.toString) + 
		")"
	}
	object Input {
		implicit val jsonWrites = new Writes[Input]{
			// flowId and at go through the explicit IdWrites and DateTimeWrites; toJson's cast
			// relies on this returning a JsObject.
			def writes(me: Input): JsObject = Json.obj(
				"flowId" -> Json.toJson(me.flowId)(IdWrites)
				, "state" -> Json.toJson(me.state)
				, "at" -> Json.toJson(me.at)(DateTimeWrites)
			)
		}
	}

	case class Output ()
			 extends com.iteration3.smile.domain.command.CommandOutput with Serializable {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString(): String = "Output(" + 
		")"
	}
	object Output {
		implicit val jsonWrites = new Writes[Output]{
			def writes(me: Output): JsObject = Json.obj(
			)
		}
	}
	class EventRaised (
			  val scheduled: FlowTimeoutScheduled)
	 (val tagging: Tagging = new Tagging()) extends com.iteration3.smile.domain.command.CommandEventRaised {
		/**
		 * copy keeps the current tagging; only withTagging replaces it.
		 */
		def copy(
			  scheduled: FlowTimeoutScheduled = this.scheduled): EventRaised =
			new EventRaised(scheduled)(this.tagging)
		def withTagging(tag: Tagging): EventRaised = new EventRaised(scheduled)(tag)
		val eventList = List [ FlowTimeoutScheduled ] (scheduled)
	}
	object EventRaised {
		def apply(scheduled: FlowTimeoutScheduled): EventRaised = new EventRaised(scheduled)()
	}

	case class QMessage(
		commandSet: FlowInternalCommandSet,
		input: Input,
		ack: Boolean) extends com.iteration3.smile.domain.command.CommandQMessage

	trait ActorFragment { this: Actor =>
		def act(actorMessage: QMessage) = {
			// Runs on the actor's own thread; Try captures a thrown exception so it can be sent
			// back as a failure.
			val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
			// With ack false the result, failure included, is dropped.
			if (actorMessage.ack) t match {
			case Success(output) =>
				sender ! output
			case Failure(e) =>
				sender ! akka.actor.Status.Failure(e)
			}
		}
		def actInFuture(actorMessage: QMessage) = {
			// Runs on the global execution context, so the actor can move on to its next message
			// while this executes.
			val future = Future (
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			)
			// captured before the future completes, as the actor's sender changes per message
			val thisSender = sender
			if (actorMessage.ack) future onComplete {
			case Success(output) =>
				thisSender ! output
			case Failure(e) =>
				thisSender ! akka.actor.Status.Failure(e)
			}
		}
	}

	def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
		// The event comes from scheduleTimeout; the Output is always empty.
		new FlowInternalCommandSetCode(domainLogicRef).scheduleTimeout(pre) -> Output()

	def pre(f: Pre => EventRaised) = f
	/**
	 * Adapts a function over the Input alone into one over Pre; the domain logic reference in Pre
	 * is not passed on.
	 */
	def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

	type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef
	def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
	case class Pre(
		val input: Input,
		val domainLogicRef: DomainLogicRef)
			 extends com.iteration3.smile.domain.command.CommandPre with Serializable {
		def forceCompute(): Unit = {
		}
		def clist: List[Constraint] = List[Constraint]()
		/**
		 * Lazy, so checkConstraints runs once on first access; with clist empty no constraint is
		 * evaluated.
		 */
		lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist:_*)
		def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist:_*)
	}
	def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
		Pre(
			input,
			domainLogicRef)

	def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
		// The Post's input is taken from pre, so it matches the Pre it follows.
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)

	class Post(
			  input: Input,
			  domainLogicRef: DomainLogicRef,
			  pre: Pre,
			  output: Output,
			  eventRaised: EventRaised) extends CommandPost {
		/**
		 * As with Pre.require, computed once on first access over an empty constraint list.
		 */
		lazy val require: Map[String, String] = {
			def clist: List[Constraint] = List[Constraint]()
			ConstraintsChecker.checkConstraints(clist:_*)
		}
	}
}
