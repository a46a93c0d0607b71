/*
 * Defines the task "release one" command: an input holding a task id, a precondition object whose
 * constraints require the task to exist and be stalled, the event the domain logic raises, an
 * empty output, and a post-check with no constraints. prod builds TaskCommandSetCode over the
 * domain logic reference, applies its releaseOne function to a Pre, and pairs the resulting event
 * with an empty Output. Queued QMessage values reach an actor mixing in ActorFragment, which calls
 * executeAllTheWay inline or in a Future and replies only when ack is set. ReleaseOneCommandTypes
 * binds the generic CommandTypes members to these nested classes.
 */
package com.quamevex.valeydomain.commandset.task

import scala.util.Try
import scala.util.Success
import scala.util.Failure
import akka.actor.Actor
import akka.actor.actorRef2Scala
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import play.api.libs.json.{
  Json,
  JsObject,
  Writes
}

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.domain.command.{
  Command,
  CommandTypes,
  CommandQMessage,
  CommandInput,
  CommandPre,
  CommandOutput,
  CommandEventRaised,
  CommandPost,
  DomainStreamHandler
}
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskCreated

object ReleaseOneCommand
extends Command[ReleaseOneCommandTypes]
{
	override
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

	val fqName = "ValeyDomain::Task.releaseOne"
	/**
	 * The lookup is wrapped in Try, so a failed lookup is kept as a Failure value instead of
	 * throwing, and it only runs on first access.
	 */
	lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)

	def prod(
		pre:Pre,
		domainLogicRef:ReleaseOneCommand.DomainLogicRef
	):(
		ReleaseOneCommand.EventRaised,
		Output
	) = (
		new TaskCommandSetCode(domainLogicRef).releaseOne.apply(pre),
		Output()
	)

	def pre(f:(ReleaseOneCommand.Pre) => ReleaseOneCommand.EventRaised) = f
	/**
	 * Turns a body that only needs the Input into a function over Pre by passing pre.input, the
	 * shape that prod applies to a Pre.
	 */
	def apply(f:(ReleaseOneCommand.Input) => ReleaseOneCommand.EventRaised) =
		(pre:Pre) => { f(pre.input) }

	def createDomainLogicRef = {
		Smile.grab[DomainLogicRef]
	}

	def createPre(
		input:ReleaseOneCommand.Input,
		domainLogicRef:ReleaseOneCommand.DomainLogicRef
	) = new Pre(
		input,
		domainLogicRef
	)

	def createPost(
		domainLogicRef:ReleaseOneCommand.DomainLogicRef,
		pre:ReleaseOneCommand.Pre,
		output:ReleaseOneCommand.Output,
		eventRaised:EventRaised
	) = {
		// Post receives pre.input as its input, so its input and its Pre always agree.
		new Post(
			pre.input,
			domainLogicRef,
			pre,
			output,
			eventRaised
		)
	}

	case class QMessage(
		commandSet:TaskCommandSet,
		input:ReleaseOneCommand.Input,
		ack:Boolean
	) extends CommandQMessage

	// Runs the command for a queued message and, if asked, replies with the output or the failure.
	trait ActorFragment {
		this:Actor =>

		/**
		 * Try keeps an exception inside this method rather than letting the actor fail. With ack
		 * set, a failure goes back as Status.Failure so an ask-side future fails. Without ack,
		 * both the result and the error are dropped.
		 */
		def act(actorMessage:QMessage) = {
			val t = Try(ReleaseOneCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
			if (actorMessage.ack) t match {
				case Success(output) => sender ! output
				case Failure(e) => sender ! akka.actor.Status.Failure(e)
			}
		}

		def actInFuture(actorMessage:QMessage) = {
			val future = Future(ReleaseOneCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
			// sender is captured here because it is only valid while the current message is being
			// handled. The onComplete callback runs later on another thread and could otherwise
			// see a different sender.
			val recipient = sender
			if (actorMessage.ack) future.onComplete {
				case Success(output) => recipient ! output
				case Failure(e)      => recipient ! akka.actor.Status.Failure(e)
			}
		}
	}

	case class Input(val taskId:Id) extends CommandInput {
		def toJson = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Guards against a null taskId so that printing an input never throws.
		 */
		override def toString = {
			"ReleaseOneCommand.Input(" +
				(if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString)) + ")"
		}
	}
	object Input {
		/**
		 * Writes the id through IdWrites explicitly. toJson relies on this implicit, so its
		 * JsObject cast holds.
		 */
		implicit val jsonWrites = new Writes[Input] {
			def writes(me:Input):JsObject =
				Json.obj(
					"taskId" -> Json.toJson(me.taskId)(IdWrites)
				)
		}
	}

	case class Pre(
		val input:ReleaseOneCommand.Input,
		val domainLogicRef:ReleaseOneCommand.DomainLogicRef
	) extends CommandPre {
		def forceCompute() = {
		}

		lazy val taskIdExists = {
			domainLogicRef.taskDomain.taskIdExists(input.taskId)
		}

		/**
		 * An unknown task counts as stalled. For a missing id, only taskIdExists fails, and
		 * isInStalled is never called with that id.
		 */
		lazy val taskIdStalled = {
			if (taskIdExists)
				domainLogicRef.taskDomain.isInStalled(input.taskId)
			else
				true
		}

		/**
		 * The constraints read lazy vals through thunks, so each domain query runs at most once
		 * per Pre, whether require, failFirst or both evaluate them.
		 */
		def clist = {
			List(
				Constraint("taskIdExists", "failed:taskIdExists", () => taskIdExists, Nil),
				Constraint("taskIdStalled", "failed:taskIdStalled", () => taskIdStalled, Nil)
			)
		}

		lazy val require:collection.immutable.Map[String, String] = ConstraintsChecker.checkConstraints(clist)

		def failFirst():Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
	}
	case class Output() extends CommandOutput {
		def toJson = Json.toJson(this).asInstanceOf[JsObject]
		override def toString = "Output()"
	}
	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me:Output):JsObject =
				Json.obj(
				)
		}
	}

	class EventRaised(
		val created:TaskCreated
	)(
		override val tagging:Tagging = Tagging()
	)
	extends CommandEventRaised {
		/**
		 * copy keeps the current tagging, whereas the companion apply starts from a default
		 * Tagging().
		 */
		def copy(
			created:TaskCreated = this.created
		) = new EventRaised(
			created
		)(
			tagging
		)

		def withTagging(tag:Tagging) = new EventRaised(
			created
		)(
			tag
		)

		/**
		 * Always holds exactly one event, the created value.
		 */
		val eventList:List[TaskCreated] = List(
			created
		)
	}

	object EventRaised {
		def apply(
			created:TaskCreated
		) = new EventRaised(
			created
		)()
	}

	class Post(
		input:ReleaseOneCommand.Input,
		domainLogicRef:ReleaseOneCommand.DomainLogicRef,
		pre:ReleaseOneCommand.Pre,
		output:ReleaseOneCommand.Output,
		eventRaised:EventRaised
	) extends CommandPost
	{
		/**
		 * Checks an empty list, so this post-check has no conditions.
		 */
		lazy val require:collection.immutable.Map[String, String] = ConstraintsChecker.checkConstraints(
			List(
			)
		)
	}

}

trait ReleaseOneCommandTypes extends CommandTypes {
	override
	type Input = ReleaseOneCommand.Input

	override
	type Output = ReleaseOneCommand.Output

	override
	type EventRaised = ReleaseOneCommand.EventRaised

	override
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.ReleaseOneCommand.DomainLogicRef

	override
	type Pre = ReleaseOneCommand.Pre

	override
	type Post = ReleaseOneCommand.Post
}
