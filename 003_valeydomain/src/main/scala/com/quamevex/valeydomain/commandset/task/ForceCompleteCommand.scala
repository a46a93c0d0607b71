/*
 * Defines the task force-complete command: an input naming a task with an optional comment, a
 * precondition object, two event shapes, and an actor mixin that runs the command. The domain
 * logic reference comes from Smile.grab and is handed to Pre and Post. prod passes the Pre to
 * TaskCommandSetCode.forceComplete and pairs the returned event with an empty Output. The actor
 * fragment calls executeAllTheWay either inline or in a Future, replying to the sender only when
 * the message's ack flag is set.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import play.api.libs.json._

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}
import scala.concurrent.ExecutionContext.Implicits.global

object ForceCompleteCommand extends Command[ForceCompleteCommandTypes] {
	
	
	/**
	 * Output has no fields, so the event returned by forceComplete on a fresh TaskCommandSetCode
	 * is the command's only real result.
	 */
	def prod(pre: Pre, domainLogicRef:  DomainLogicRef): (EventRaised, Output) = {
		new TaskCommandSetCode(domainLogicRef).forceComplete(pre) -> Output()
	}

  def pre(f: Pre => EventRaised): Pre => EventRaised = f

  // Adapts a handler written against Input into one over Pre by reading pre.input; pre, above, is
  // the identity and takes a Pre-level handler unchanged.
  def apply(f: Input => EventRaised): Pre => EventRaised = (pre: Pre) => {
    f(pre.input)
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  override def createDomainLogicRef: DomainLogicRef = {
    Smile.grab[DomainLogicRef]
  }
	override def createPre(input: Input, domainLogicRef:  DomainLogicRef): Pre = new Pre(input, domainLogicRef)
  override def createPost(domainLogicRef:  DomainLogicRef,
                          pre: Pre,
                          output: Output,
                          eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

  val fqName: String = "ValeyDomain::Task.forceComplete"

  case class Input(taskId : Id,
                   comment : Option[String] = None) extends CommandInput {
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    /**
     * Null fields print as "taskId=null" instead of throwing, and a comment of Some("x") prints as
     * "comment=Some(x)".
     */
    override def toString: String =
      "ForceCompleteCommand.Input(" +
        {if (taskId == null) "taskId=null" else "taskId=" + taskId.toString} + "," +
        {if (comment == null) "comment=null" else "comment=" + comment.toString} +
        ")"
  }
  object Input {
		import com.iteration3.smile.IdWrites
    // Both keys are always written, so a consumer sees "comment" even when no comment was given.
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        return Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "comment" -> Json.toJson(me.comment)
        )
      }
    }
  }
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}
    /**
     * Lazy, so the task domain is queried at most once per Pre and only when a constraint actually
     * reads it.
     */
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    // a missing task is reported by taskIdExists alone, so the checks below pass for it
    lazy val notSuspended = {
      if (taskIdExists)
        domainLogicRef.taskDomain.notSuspended(input.taskId)
      else
        true
    }
    lazy val taskInExitQ = {
      if (taskIdExists)
        domainLogicRef.taskDomain.isInExitQ(input.taskId)
      else
        true
    }

    /**
     * Each lazy val is passed as a thunk (taskIdExists _), deferring evaluation to the checker.
     * For an unknown task, taskIdExists is false while notSuspended and taskInExitQ both yield
     * true, so only "failed:taskIdExists" can appear.
     */
    def clist : List[Constraint] = List(
        new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists _, List()),
        new Constraint("notSuspended", "failed:notSuspended", notSuspended _, List()),
        new Constraint("taskInExitQ", "failed:taskInExitQ", taskInExitQ _, List())
    )
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    override def toString: String =
      "Output(" + ")"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = {
        return Json.obj(
        )
      }
    }
  }
  // Each event class wraps one domain event plus a Tagging in a second parameter list; copy keeps
  // the current tagging, withTagging replaces it, and eventList is always a one-element list.
  object EventRaised {
    class Completed(
        val completed: TaskForceCompleted
    )(val tagging : Tagging = new Tagging()) extends EventRaised {
        def copy(
            completed: TaskForceCompleted = this.completed
        ): Completed = {
          new Completed(
              completed=completed
          )(this.tagging)
        }
        def withTagging(tag: Tagging) = {
          new Completed(
              completed=this.completed
          )(tag)
        }

      val eventList: List[TaskForceCompleted] = List(completed)
    }
    class ChildCompleted(
        val childCompleted: ChildTaskForceCompleted
    )(val tagging : Tagging = new Tagging()) extends EventRaised {
        def copy(
            childCompleted: ChildTaskForceCompleted = this.childCompleted
        ): ChildCompleted = {
          new ChildCompleted(
              childCompleted=childCompleted
          )(this.tagging)
        }
        def withTagging(tag: Tagging) = {
          new ChildCompleted(
              childCompleted=this.childCompleted
          )(tag)
        }

      val eventList: List[ChildTaskForceCompleted] = List(childCompleted)
    }

    /**
     * Factories build events with a fresh default Tagging.
     */
    def completed(completed: TaskForceCompleted): Completed = new Completed(completed)()
    def childCompleted(childCompleted: ChildTaskForceCompleted): ChildCompleted = new ChildCompleted(childCompleted)()
  }
  sealed trait EventRaised extends CommandEventRaised {
		// Casting to the other subclass throws ClassCastException, which Try turns into None, so
		// exactly one of these two accessors is defined for any instance.
		def asCompleted: Option[EventRaised.Completed] = Try(this.asInstanceOf[EventRaised.Completed]).toOption
		def asChildCompleted: Option[EventRaised.ChildCompleted] = Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption
  }
  // The empty constraint list means this require checks nothing.
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require = ConstraintsChecker.checkConstraints(
      List()
    )
  }
  trait ActorFragment {
    _ : Actor =>

    /**
     * Runs on the actor's own thread; an exception is captured by Try and sent as Status.Failure
     * only when ack is true, and is otherwise dropped.
     */
    def act(actorMessage: QMessage) {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender! output
          case Failure(e) => sender! Status.Failure(e)
        }
      }
    }
    def actInFuture(actorMessage: QMessage) {
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender() is captured before the callback because it is only valid while this message is
      // being handled; reading it inside onComplete could address a later sender.
      val recipient = sender()
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient! output
          case Failure(e) => recipient! Status.Failure(e)
        }
      }
    }
  }
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage {
  }

  // Lazy and wrapped in Try, so a missing binding becomes a Failure on first access rather than an
  // error while the object initialises.
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
}

/**
 * Binds the abstract CommandTypes members to the concrete classes defined in ForceCompleteCommand.
 */
trait ForceCompleteCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.Post
}
