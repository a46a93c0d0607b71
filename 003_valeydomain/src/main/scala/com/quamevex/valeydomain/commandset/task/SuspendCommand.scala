/*
 * Defines the suspend command for tasks. Its input is a task id with an optional reason, and it
 * carries precondition checks, an empty output and a raised TaskSuspended event. Pre lazily
 * queries the task domain through domainLogicRef to check that the task exists, is manual, and is
 * allocated, started or partially completed. prod hands the Pre to TaskCommandSetCode.suspend to
 * build the event. ActorFragment lets an actor run the whole command from a QMessage, either
 * inline or on a Future, and replies only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.Actor
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._
import scala.concurrent.Future
import com.iteration3.Smile

import scala.util.Try
import scala.util.Success
import scala.util.Failure
import play.api.libs.json._
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites

object SuspendCommand extends Command[SuspendCommandTypes]{
type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage
/**
 * The self-type means this can only be mixed into an Actor, which supplies sender for replies.
 */
trait ActorFragment{
this: Actor =>
	// Any exception from executeAllTheWay is caught by Try. When ack is false, both the output and
	// any failure are dropped without a reply.
	def act(actorMessage: SuspendCommand.QMessage){
		val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
		if(actorMessage.ack) t match {
			case Success(output) => sender ! output
			case Failure(e) => sender ! akka.actor.Status.Failure(e)
		}
	}
	
	def actInFuture(actorMessage: SuspendCommand.QMessage){
		import scala.concurrent.ExecutionContext.Implicits.global
		val future = Future { executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef) }
		// sender is read here on the actor's thread because by the time the future completes, the
		// actor may be handling another message with a different sender.
		val recipient = sender
		
		if(actorMessage.ack) future onComplete {
			case Success(output) => recipient ! output
			case Failure(e) => recipient ! akka.actor.Status.Failure(e)
		} 
	}
}

val fqName = "ValeyDomain::Task.suspend"
/**
 * Lazy and wrapped in Try, so the lookup happens on first access and a failed lookup is kept as a
 * Failure value rather than thrown.
 */
lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

/**
 * The event comes from the command set code, and Output carries no fields.
 */
override def prod(pre: Pre, domainLogicRef: SuspendCommand.DomainLogicRef): (EventRaised, Output) = new TaskCommandSetCode(domainLogicRef).suspend(pre) -> Output()
def pre(f: Pre => EventRaised): Pre => EventRaised = f
/**
 * Lifts a function of the input alone into one over Pre, so apply(in => ...) never sees
 * domainLogicRef.
 */
def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

override def createDomainLogicRef: SuspendCommand.DomainLogicRef = Smile.grab[SuspendCommand.DomainLogicRef]
override def createPre(input: Input, domainLogicRef: SuspendCommand.DomainLogicRef): SuspendCommand.Pre = Pre(input,domainLogicRef)
override def createPost(domainLogicRef: SuspendCommand.DomainLogicRef, pre: SuspendCommand.Pre, output: SuspendCommand.Output, eventRaised: SuspendCommand.EventRaised): SuspendCommand.Post = 
	new SuspendCommand.Post(pre.input,domainLogicRef,pre,output,eventRaised)

case class Input(taskId : Id, reason : Option[String] = None) extends CommandInput {
	def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
	override def toString() : String = {
		"SuspendCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + "," + (if (reason == null) "reason=null" else "reason=" + reason.toString()) + ")"
	}
}

object Input {
    implicit val jsonWrites = new Writes[Input] {
		def writes(me: Input): JsObject = Json.obj(
			"taskId" -> Json.toJson(me.taskId),
			"reason" -> Json.toJson(me.reason)
		)
	}
}

case class Pre(input : SuspendCommand.Input, domainLogicRef: SuspendCommand.DomainLogicRef)
	extends CommandPre {
	def forceCompute(): Unit = {}
	
	
	lazy val taskIdExists: Boolean =
		domainLogicRef.taskDomain.taskIdExists(input.taskId)
	
	
	/**
	 * A missing task yields true here and in taskState, so an unknown id fails only taskIdExists
	 * rather than all three constraints.
	 */
	lazy val manualTask: Boolean = 
		if(taskIdExists) domainLogicRef.taskDomain.isManualTask(input.taskId)
		else true
	
	
	/**
	 * True when the task is allocated, started or partially completed; any other state fails the
	 * constraint.
	 */
	lazy val taskState: Boolean = 
		if(taskIdExists) domainLogicRef.taskDomain.isInAllocated(input.taskId) ||
						 domainLogicRef.taskDomain.isInStarted(input.taskId) ||
						 domainLogicRef.taskDomain.isInPartiallyCompleted(input.taskId)
		else true
	
	
	
	/**
	 * Rebuilt on each call. The list order decides which message failFirst returns, so
	 * "failed:taskIdExists" comes before the others.
	 */
	def clist: List[Constraint] = 
		List(new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists _, source = Nil),
		new Constraint("manualTask", "failed:manualTask", manualTask _, source = Nil),
		new Constraint("taskState", "failed:taskState", taskState _, source = Nil))
	
	lazy val require = ConstraintsChecker.checkConstraints(this.clist)
	def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(this.clist)
}

case class Output()
	extends CommandOutput{
	def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
	override def toString() : String = "Output()"
}

object Output {
    implicit val jsonWrites = new Writes[Output] {
		def writes(me: Output): JsObject = Json.obj(
		)
	}
}

class EventRaised(val suspended : TaskSuspended)(val tagging: Tagging = new Tagging())
	extends CommandEventRaised {
	/**
	 * Keeps the current tagging, unlike the companion apply, which starts with a fresh Tagging.
	 */
	def copy(suspended : TaskSuspended = suspended) = new EventRaised(suspended)(tagging)
	def withTagging(tag: Tagging) = new EventRaised(suspended)(tag)
	
	val eventList = List(suspended)
}

object EventRaised { def apply(suspended : TaskSuspended) = new EventRaised(suspended)() }

class Post(input : Input, domainLogicRef: SuspendCommand.DomainLogicRef, pre : Pre, output : Output, eventRaised: EventRaised)
	extends CommandPost {
	/**
	 * Suspend has no post-conditions, so the check runs over an empty list.
	 */
	lazy val require = ConstraintsChecker.checkConstraints(Nil)
}

}

trait SuspendCommandTypes extends CommandTypes {
type Input = SuspendCommand.Input
type Output = SuspendCommand.Output
type EventRaised = SuspendCommand.EventRaised
type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
type Pre = SuspendCommand.Pre
type Post = SuspendCommand.Post

}
