/*
 * Defines a command that takes a flow id and a source flow id and returns an empty Output plus an
 * EventRaised. That EventRaised carries one FlowReset and a list of TaskResetRequestedInternal
 * events. prod builds the event by handing the Pre made in createPre to
 * FlowInternalCommandSetCode's resetAndDown. Pre and Post check empty constraint lists.
 * ActorFragment lets an actor run the whole command from a QMessage and, when ack is set, reply
 * with the result or a Status.Failure.
 */
package com.quamevex.valeydomain.commandset.flowinternal

import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.domain.command
import com.iteration3.smile.domain.command.{CommandQMessage, CommandEventRaised, CommandPost, CommandPre}
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{FlowReset, TaskResetRequestedInternal}
import play.api.libs.json.{JsObject, Json, Writes}

object ResetAndDownCommand extends command.Command[ResetAndDownCommandTypes] {

	type DomainLogicRef = com.quamevex.valeydomain.commandset.flowinternal.DomainLogicRef

	val fqName: String = "ValeyDomain::FlowInternal.resetAndDown"

	case class QMessage(commandSet:FlowInternalCommandSet, override val input: Input, override val ack:Boolean) extends CommandQMessage

	trait ActorFragment {
		this: akka.actor.Actor =>
		import akka.actor.Status
		/**
		 * Runs on the actor's own thread, so the actor handles no other message until the command
		 * finishes. Try turns any exception into a Failure, and without ack both the result and
		 * the failure are dropped.
		 */
		def act(actorMessage: QMessage): Unit = {
			val t = scala.util.Try {
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			}
			if (actorMessage.ack) {
				t match {
					case scala.util.Success(v) =>
						sender() ! v
					case scala.util.Failure(e) =>
						sender() ! Status.Failure(e)
				}
			}
		}

		// different ex context
		def actInFuture(actorMessage: QMessage): Unit = {
			import scala.concurrent.ExecutionContext.Implicits.global
			// Runs on the global execution context, so the actor goes on to later messages while
			// this work is still running.
			val f = scala.concurrent.Future {
				executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
			}
			// sender() is read here, before the future completes, because inside onComplete it
			// would name whichever sender the actor is handling at that moment.
			val recipient = sender()
			if (actorMessage.ack) {
				f.onComplete({
					case scala.util.Success(v) =>
						recipient ! v
					case scala.util.Failure(e1) =>
						recipient ! Status.Failure(e1)
				})
			}
		}
	}

	case class Input(flowId: Id, sourceFlowId: Id) extends command.CommandInput {
		/**
		 * Goes through the implicit jsonWrites in the companion, whose writes always builds a
		 * JsObject, so the cast holds.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Null fields are printed literally, e.g. Input(a, null) gives
		 * "ResetAndDownCommand.Input(flowId=" + a + ",sourceFlowId=null)".
		 */
		override def toString(): String = "ResetAndDownCommand" + ".Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + (if (sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId=" + sourceFlowId.toString) + ")"

	}

	object Input {

		import play.api.libs.json._

		implicit val jsonWrites: Writes[Input] {
			def writes(me: Input): JsObject
		} = new Writes[Input] {
			def writes(me: Input) = Json.obj(
				"flowId" -> Json.toJson(me.flowId),
				"sourceFlowId" -> Json.toJson(me.sourceFlowId)
			)
		}
	}

	case class Output() extends command.CommandOutput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString(): String = "Output()"

	}

	object Output {

		import play.api.libs.json._

		implicit val jsonWrites: Writes[Output] {
			def writes(me: Output): JsObject
		} = new Writes[Output] {
			// An Output always serializes to the empty object {}.
			def writes(me: Output) = Json.obj(
			)
		}
	}

	object EventRaised {
		/**
		 * Starts with a fresh default Tagging.
		 */
		def apply(flowReset: FlowReset, taskResetRequestedList: List[TaskResetRequestedInternal] = Nil): EventRaised =
			new EventRaised(flowReset, taskResetRequestedList)()
	}

	class EventRaised(
		                 val flowReset: FlowReset,
		                 val taskResetRequestedList: List[TaskResetRequestedInternal] = Nil)
		(
			val tagging: Tagging = new Tagging()) extends CommandEventRaised {
		/**
		 * Keeps the current tagging, unlike the companion apply, which makes a new one.
		 */
		def copy(
			        flowReset: FlowReset = this.flowReset,
			        taskResetRequestedList: List[TaskResetRequestedInternal] = this.taskResetRequestedList) = {
			new EventRaised(flowReset, taskResetRequestedList)(tagging = this.tagging)
		}

		def withTagging(tag: Tagging): EventRaised = {
			return new EventRaised(flowReset, taskResetRequestedList)(tagging = tag)
		}

		/**
		 * The task list goes in as a single element, not spread out, so eventList always has
		 * exactly two entries.
		 */
		val eventList: List[Product with Serializable] = List[Product with Serializable](flowReset, taskResetRequestedList)

	}

	/**
	 * Identity: it only fixes the type of a logic function written against Pre.
	 */
	def pre(f: Pre => EventRaised): Pre => EventRaised = f

	/**
	 * Adapts logic that needs only the input; the Pre's domainLogicRef is ignored.
	 */
	def apply(f: Input => EventRaised): Pre => EventRaised = { pre => f(pre.input)}

	override def createDomainLogicRef: DomainLogicRef = {
		Smile.grab[DomainLogicRef]
	}

	override def createPre(input:Input, domainLogicRef: DomainLogicRef): Pre = {
		new Pre(input, domainLogicRef)
	}

	/**
	 * Lazy and wrapped in Try, so the lookup runs on first access, and a failed lookup is kept as
	 * a Failure instead of being thrown.
	 */
	override lazy val streamHandler : scala.util.Try[com.iteration3.smile.domain.command.DomainStreamHandler] =
		scala.util.Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	override lazy val streamWriter : Option[com.iteration3.smile.stream.StreamWriter] = Some(ValeyStreamWriter)

	case class Pre(override val input: Input, override val domainLogicRef: DomainLogicRef) extends CommandPre {
		def forceCompute(): Unit = {
		}

		/**
		 * Empty, so require and failFirst have no constraints to check.
		 */
		def clist: List[Constraint] = List()

		override lazy val require: scala.collection.immutable.Map[String, String] = _root_.com.iteration3.smile.common.ConstraintsChecker.checkConstraints(clist)

		def failFirst(): Option[String] = {
			_root_.com.iteration3.smile.common.ConstraintsChecker.checkConstraintsFailFirst(clist)
		}

	}

	class Post (input: Input,
	            domainLogicRef: DomainLogicRef,
	            pre: Pre,
	            output: Output,
	            eventRaised: EventRaised) extends CommandPost {
		lazy val require: Map[String, String] = _root_.com.iteration3.smile.common.ConstraintsChecker.checkConstraints(List())
	}

	override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)
	}

	override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
		// The event comes from the domain code; the Output is always a new empty one.
		new FlowInternalCommandSetCode(domainLogicRef).resetAndDown.apply(pre) -> Output()
	}

}
