/*
 * Implements the Task.pull command. An Input naming a flow, task and user is wrapped in a Pre,
 * whose constraints check in turn that the flow exists, that the task exists in it and that the
 * task passes taskDistributionPulled. prod hands the Pre to TaskCommandSetCode.pull, which returns
 * an EventRaised with an optional TaskAllocated and an Output with an optional task id.
 * ActorFragment lets an actor run a QMessage and, when ack is set, reply with the Output or a
 * Status.Failure. PullCommandTypes binds the generic command type members to these classes.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.{Status, Actor}
import com.iteration3.Smile
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.iteration3.smile.domain.command._
import play.api.libs.json.{JsObject, Json, Writes}
import com.quamevex.valeystream.ValeyStreamWriter

import scala.concurrent.ExecutionContext.Implicits.global
object PullCommand extends Command[PullCommandTypes] {
	case class QMessage(commandSet: TaskCommandSet,
			input: Input,
			ack: Boolean) extends CommandQMessage
	trait ActorFragment { this: Actor =>
		def act(actorMessage: QMessage) = {
			// Try turns any exception from the run into a Failure, so act itself does not throw.
			// When ack is false, the result is dropped and no reply is sent, even on failure.
			val t: Try[Output] = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
			if (actorMessage.ack) {
				t match {
					case Success(output) => sender ! output
					case Failure(e) => sender ! Status.Failure(e)
				}
			}
		}
		def actInFuture(actorMessage: QMessage) = {
			val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
			// sender has to be read now, on the actor's thread. By the time the future completes,
			// the actor may be handling another message, and sender would then name that message's
			// sender.
			val recipient = sender
			if (actorMessage.ack) {
				future onComplete {
					case Success(output) => recipient ! output
					case Failure(e) => recipient ! Status.Failure(e)
				}
			}
		}
	}
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
	val fqName = "ValeyDomain::Task.pull"
	/**
	 * It is lazy and wrapped in Try, so a failed lookup is kept as a Failure on first use instead
	 * of throwing while the object initialises.
	 */
	lazy val streamHandler: Try[DomainStreamHandler] =
			Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
		lazy val streamWriter : Option[StreamWriter] = Some(ValeyStreamWriter)
	import com.quamevex.valeystream.stream.TaskAllocated
	/**
	 * Tagging sits in a second parameter list, so copy and withTagging each replace one part and
	 * keep the other.
	 */
	class EventRaised(val allocated : Option[TaskAllocated] = None)(val tagging: Tagging = Tagging()) extends CommandEventRaised {
		/**
		 * The list always has exactly one element, which is None when nothing was allocated.
		 */
		val eventList = List(allocated)
		def copy(allocated : Option[TaskAllocated] = allocated) = new EventRaised(allocated)(tagging)
		def withTagging(tag: Tagging) = new EventRaised(allocated)(tag)
	}
	object EventRaised {
		/**
		 * Supplies the default empty Tagging, since the constructor's second parameter list must
		 * be applied.
		 */
		def apply(allocated : Option[TaskAllocated] = None) = new EventRaised(allocated)()
	}
			// A new TaskCommandSetCode is built around the given domain logic for each call.
			def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskCommandSetCode(domainLogicRef).pull(pre)
	case class Output(taskId : Option[Id] = None) extends CommandOutput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Prints taskId=null instead of throwing when taskId was set to null rather than None.
		 */
		override def toString(): String = s"Output(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"})"
	}
	object Output { implicit val jsonWrites = new Writes[Output] {
		def writes(me: Output): JsObject = Json.obj(
				"taskId" -> Json.toJson(me.taskId)
		)}
	}
	def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
	case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
		def forceCompute(): Unit = {}
		lazy val flowNameExists: Boolean = { domainLogicRef.flowDomain.flowNameExists(input.fqFlowName) }
		/**
		 * Each check is true when the check before it failed, so only the first real failure
		 * shows. For a missing flow, flowNameExists is false, the other two are true, and the task
		 * domain is never queried.
		 */
		lazy val taskNameExists: Boolean = { if (flowNameExists) domainLogicRef.taskDomain.taskNameExists(input.fqFlowName, input.taskName) else true }
		lazy val taskNameDistribution: Boolean = { if (taskNameExists) domainLogicRef.taskDomain.taskDistributionPulled(input.fqFlowName, input.taskName) else true }
		/**
		 * The list is rebuilt on each call, but because the values are lazy, each domain query
		 * runs at most once per Pre.
		 */
		def clist = List(Constraint("flowNameExists", s"failed:flowNameExists", flowNameExists),
		Constraint("taskNameExists", s"failed:taskNameExists", taskNameExists),
		Constraint("taskNameDistribution", s"failed:taskNameDistribution", taskNameDistribution))
		lazy val require: Map[String,String] = ConstraintsChecker.checkConstraints(clist)
		def failFirst() : Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
	}
	def pre(f: Pre => (EventRaised, Output)) = f
	/**
	 * Lifts a function of the Input alone into the Pre-taking shape that pre accepts unchanged.
	 */
	def apply(f:  Input => (EventRaised, Output)) = { pre: Pre => f(pre.input) }
	case class Input(fqFlowName : String,
		taskName : String, userName : String) extends CommandInput {
		def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString(): String = s"PullCommand.Input(${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"},${if (taskName == null) "taskName=null" else s"taskName=${taskName.toString}"},${if (userName == null) "userName=null" else s"userName=${userName.toString}"})"
	}
	object Input { implicit val jsonWrites = new Writes[Input] {
		def writes(me: Input): JsObject = Json.obj(
			"fqFlowName" -> Json.toJson(me.fqFlowName),
			"taskName" -> Json.toJson(me.taskName),
			"userName" -> Json.toJson(me.userName)
		)}
	}
	def createPre(input : Input, domainLogicRef: DomainLogicRef): Pre =
			PullCommand.Pre(input, domainLogicRef)
	class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
		/**
		 * The constraint list is empty, so nothing is checked after the run.
		 */
		lazy val require: Map[String,String] = ConstraintsChecker.checkConstraints(List())
	}
	def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
			new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}
/**
 * Binds the abstract type members of CommandTypes to this command's classes for use by
 * Command[PullCommandTypes].
 */
trait PullCommandTypes extends CommandTypes {
	type Input = PullCommand.Input
	type Output = PullCommand.Output
	type EventRaised = PullCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
	type Pre = PullCommand.Pre
	type Post = PullCommand.Post
}
