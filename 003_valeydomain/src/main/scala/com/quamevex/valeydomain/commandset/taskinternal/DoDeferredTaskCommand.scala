/*
 * Defines the command that carries out a deferred task: its input, precondition, empty output,
 * raised events, postcondition and actor message handling. Pre holds the task-id check, and prod
 * passes a Pre to TaskInternalCommandSetCode.doDeferredTask, which yields an EventRaised that is
 * paired with an empty Output. That event is either Apply, carrying TaskCompleted, or Deferred,
 * carrying TaskDeferred. Actors mixing in ActorFragment run executeAllTheWay on a QMessage's input
 * with its command set's domain logic ref, replying only when ack is set.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPost, CommandPre, CommandQMessage, CommandTypes, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{TaskCompleted, TaskDeferred}
import play.api.libs.json.{JsObject, Json, Writes}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success}

object DoDeferredTaskCommand extends Command[DoDeferredTaskCommandTypes] {

  val fqName = "ValeyDomain::TaskInternal.doDeferredTask"

  import scala.util.Try
  /**
   * Try turns a failed lookup into a Failure instead of throwing, and lazy delays the lookup until
   * first access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

	def prod( pre:Pre,  domainLogicRef:DomainLogicRef): (EventRaised, Output) = {
		(new TaskInternalCommandSetCode(domainLogicRef).doDeferredTask( pre ), Output())
	}

	def pre(f: Pre => EventRaised): Pre => EventRaised  = f

	/**
	 * Lifts a function over Input into one over Pre by applying it to pre.input.
	 */
	def apply( f: Input => EventRaised ): Pre => EventRaised =
		(pre: Pre) => f(pre.input)

	override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
	override def createPre(input: Input, domainLogicRef:DomainLogicRef): Pre = Pre(input, domainLogicRef)
  override def createPost(
	  domainLogicRef:DomainLogicRef,
	  pre:Pre,
	  output:Output,
	  eventRaised:EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

	case class Input(
		taskId: Id,
		check: Boolean,
		counter: Option[Int] = None
	) extends CommandInput  {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Guards a null taskId, and counter prints as its Option form, such as Some(3) or None.
		 */
		override def toString(): String = "DoDeferredTaskCommand.Input(" +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
			("check=" + check.toString) + "," +
			("counter=" + counter.toString) + ")"
	}

	object Input {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"taskId" -> me.taskId,
				"check" -> me.check,
				"counter" -> me.counter
			)
		}
	}

	case class Pre(
		input:Input,
		domainLogicRef:DomainLogicRef
	) extends CommandPre {

	  /**
	   * Lazy, so both domain lookups run at most once per Pre. A task that exists but is not
	   * started gives false.
	   */
	  lazy val taskIdCheck = 
	  domainLogicRef.taskDomain.taskIdExists(input.taskId) && domainLogicRef.taskDomain.isInStarted(input.taskId)

	  /**
	   * A def, so each call builds a new list, but it reuses the cached taskIdCheck value.
	   */
	  def clist: List[Constraint] = List(
	    Constraint("taskIdCheck", "failed:taskIdCheck", taskIdCheck, Nil)
	  )
	  /**
	   * Checks every constraint in clist, while failFirst reports only the first failure. Here
	   * clist has just the taskIdCheck constraint.
	   */
	  lazy val require = ConstraintsChecker.checkConstraints(clist)
	  def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
	  def forceCompute(): Unit = {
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
	   * A Deferred cast to Apply throws ClassCastException, which Try catches, so asApply gives
	   * None. asDeferred works the same way the other way round.
	   */
	  def asApply = Try(this.asInstanceOf[EventRaised.Apply]).toOption
	  def asDeferred = Try(this.asInstanceOf[EventRaised.Deferred]).toOption
	}

	object EventRaised {

	  def apply(completed: TaskCompleted) = new Apply(completed)()
	  def deferred(deferred: TaskDeferred) = new Deferred(deferred)()
	  
		/**
		 * The second parameter list holds the tagging, so copy keeps the current tagging and
		 * withTagging swaps only the tagging.
		 */
		class Apply(
			val completed: TaskCompleted,
		)(val tagging: Tagging = new Tagging()) extends EventRaised {
		  

		  
			def copy(
				 completed: TaskCompleted = this.completed
			): Apply = new Apply(completed)(tagging)

			def withTagging(tag: Tagging): Apply = new Apply(completed)(tag)

			val eventList = List(completed)
			
		}
		class Deferred(
			val deferred: TaskDeferred,
		)(val tagging: Tagging = new Tagging()) extends EventRaised {
		  

		  
			def copy(
				 deferred: TaskDeferred = this.deferred
			): Deferred = new Deferred(deferred)(tagging)

			def withTagging(tag: Tagging): Deferred = new Deferred(deferred)(tag)

			val eventList = List(deferred)
			
		}

	}

	class Post(
		input:Input,
		domainLogicRef:DomainLogicRef,
		pre:Pre,
		output:Output,
		eventRaised:EventRaised
	) extends CommandPost {
	  
	  /**
	   * Built from an empty list, so no postcondition is checked.
	   */
	  lazy val require = ConstraintsChecker.checkConstraints(List(
	  
	  ))
	  
	}

  case class QMessage(
    commandSet: TaskInternalCommandSet,
    input: Input,
    ack: Boolean
  ) extends CommandQMessage

  trait ActorFragment {
    // The self-type lets this trait be mixed only into an Actor, which gives act and actInFuture
    // access to sender.
    actor: Actor => 
    def act(actorMessage: QMessage): Unit = {
      // Runs on the actor's own thread, and any exception is caught in t. When ack is false, the
      // result and any failure are dropped.
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! Status.Failure(e)
      }
    }
    def actInFuture(actorMessage: QMessage): Unit = {
      val future = Future(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // sender reads the actor's current message, so reading it later in onComplete could reply to
      // a different message's sender.
      val recipient = sender // must save sender ref
      if (actorMessage.ack)
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)          
        }  
    }
  }
  
}

/**
 * Binds the abstract CommandTypes members to this command's classes.
 */
trait DoDeferredTaskCommandTypes extends CommandTypes {
  type Input = DoDeferredTaskCommand.Input
	type Output = DoDeferredTaskCommand.Output
	type EventRaised = DoDeferredTaskCommand.EventRaised
	type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
	type Pre = DoDeferredTaskCommand.Pre
	type Post = DoDeferredTaskCommand.Post
}
