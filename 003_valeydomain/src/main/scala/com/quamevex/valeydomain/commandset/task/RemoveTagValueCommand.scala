/*
 * Defines a command that removes a tag value from a task, given a task id, key and value. Its one
 * precondition checks that the task id exists, and `prod` then asks `TaskCommandSetCode` to build
 * the raised event while returning an empty `Output`. The overridden `create*` methods wire the
 * domain logic, `Pre` and `Post` into the inherited `Command` flow. An Akka actor mixing in
 * `ActorFragment` runs the command inline or in a `Future`, and replies only when `ack` is set.
 */
package com.quamevex.valeydomain.commandset.task

import scala.concurrent.{ExecutionContext, Future}
import ExecutionContext.Implicits.global

import play.api.libs.json._

import com.quamevex.valeystream.stream._
import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile._
import com.iteration3.smile.stream._

import com.iteration3.smile.domain.command._

object RemoveTagValueCommand extends Command[RemoveTagValueCommandTypes] {

	//defaults:
	lazy val streamHandler = scala.util.Try[DomainStreamHandler](Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

	val fqName: String = "ValeyDomain::Task.removeTagValue"
	/**
	 * The event comes entirely from `TaskCommandSetCode`; the output carries no data.
	 */
	def prod (pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
		new TaskCommandSetCode(domainLogicRef).removeTagValue(pre) -> Output()
	}

	// --- IN ---

	def pre(f: Pre => EventRaised): Pre => EventRaised = f
	/**
	 * Adapts a function that only needs the `Input` into the `Pre`-based shape by reading
	 * `pre.input`.
	 */
	def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

	// --- GLUE ---

	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

	override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

	override def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

	override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

	// --- DATA ---

	case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

	trait ActorFragment { self: akka.actor.Actor =>
		import akka.actor.Status.{Failure => AkkaFailure}
		def act(actorMessage: QMessage) = {
			// `Try` turns any exception from execution or from the cast into a `Failure`; when
			// `ack` is false, the result and any failure are both dropped.
			val result = scala.util.Try(RemoveTagValueCommand.executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef).asInstanceOf[Output])
			if(actorMessage.ack) result match {
				case scala.util.Success(output) => sender() ! output
				case scala.util.Failure(e) => sender() ! AkkaFailure(e)
			}
		}
		def actInFuture(actorMessage: QMessage) = {
			val future = Future { RemoveTagValueCommand.executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef).asInstanceOf[Output] }
			// `sender()` must be captured here, on the actor's thread, because inside the
			// `onComplete` callback it could already refer to the sender of a later message.
			val recipient = sender()
			if(actorMessage.ack) future.onComplete {
				case scala.util.Success(output) => recipient ! output
				case scala.util.Failure(e) => recipient ! AkkaFailure(e)
			}
		}
	}

	case class Input(taskId: Id, key: String, value: String) extends CommandInput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Each field is checked for null separately, so a partly built `Input` still prints
		 * without throwing.
		 */
		override def toString(): String = "RemoveTagValueCommand.Input(" +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
			(if (key == null) "key=null" else "key=" + key.toString) + "," +
			(if (value == null) "value=null" else "value=" + value.toString) + ")"
	}
	object Input { implicit val jsonWrites: Writes[Input] = new Writes[Input] {
		def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId), "key" -> Json.toJson(me.key), "value" -> Json.toJson(me.value))
	}}

	case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
		def forceCompute(): Unit = {}
		/**
		 * `lazy`, so the existence lookup runs only when the constraint is evaluated and at most
		 * once per `Pre`.
		 */
		lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)

		def clist: List[Constraint] = List(
			Constraint("taskIdExists", "failed:taskIdExists", () => taskIdExists, Nil)
		)
		lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
		def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
	}

	case class Output() extends CommandOutput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString(): String = "Output()"
	}
	object Output { implicit val jsonWrites: Writes[Output] = new Writes[Output] {
		def writes(me: Output): JsObject = Json.obj()
	}}

	class EventRaised(
		val tagRemoved: TaskTagValueRemoved
	)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
		def copy(
			tagRemoved: TaskTagValueRemoved = this.tagRemoved
		) = new EventRaised(
			tagRemoved
		)(tagging)
		def withTagging(tag: Tagging): EventRaised = new EventRaised(tagRemoved)(tag)

		// all event types raised are here
		val eventList: List[TaskTagValueRemoved] = List (tagRemoved)
	}
	/**
	 * Builds an event with the default `new Tagging()`.
	 */
	object EventRaised {
		//Allows those outside to raise the event without having tagging into account
		def apply(
			tagRemoved: TaskTagValueRemoved
		) = new EventRaised(
			tagRemoved
		)()
	}
	/**
	 * Has no postconditions: its constraint list is empty.
	 */
	class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
		lazy val require: Map[String, String] = {
			def clist: List[Constraint] = Nil
			ConstraintsChecker.checkConstraints(clist)
		}
	}

}
/**
 * Binds the generic `Command` type members to this command's nested classes.
 */
trait RemoveTagValueCommandTypes extends CommandTypes {
	type Input = RemoveTagValueCommand.Input
	type Output = RemoveTagValueCommand.Output
	type EventRaised = RemoveTagValueCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
	type Pre = RemoveTagValueCommand.Pre
	type Post = RemoveTagValueCommand.Post
}
