/*
 * Defines the task recheck command: its input (a task id), precondition constraints, the events it
 * may raise, an empty output and a post-check with no constraints. The framework builds a Pre from
 * the input and a Smile-provided DomainLogicRef, and prod hands that Pre to
 * TaskCommandSetCode.recheck, which chooses the raised event. ActorFragment lets an actor run the
 * whole command through executeAllTheWay, either inline or in a Future, replying to the sender
 * only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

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
import com.quamevex.valeystream.stream.ChildTaskCompleted
import com.quamevex.valeystream.stream.TaskCompleted
import com.quamevex.valeystream.stream.TaskExitCheckException
import com.quamevex.valeystream.stream.TaskExitCheckFailed
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import akka.actor.Actor
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Failure
import akka.actor.Status.{Failure => AkkaFailure}

object RecheckCommand extends Command[RecheckCommandTypes] {
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment {
    this: Actor =>

    /**
     * Runs inline on the actor's thread, and Try turns any exception into a value. When ack is
     * false the result is dropped, failures included, and nothing is sent back.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      actorMessage.ack match { 
        case true =>
          t match {
            case Success(output) => sender ! output
            case Failure(e) => sender ! AkkaFailure(e)         
          }
        case false =>    
      }
    }
    
    def actInFuture(actorMessage: QMessage): Unit = {
      // The Future starts at once on the global execution context whatever ack says, so the
      // command runs even when no reply is wanted.
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // The sender is read here, while the actor is still handling this message. The onComplete
      // callback runs later on another thread, when sender may already belong to a different
      // message.
      val _sender = sender
      actorMessage.ack match { 
        case true =>
          future onComplete {
            case Success(output) => _sender ! output
            case Failure(e) => _sender ! AkkaFailure(e)         
          }
        case false =>    
      }      
    }
  }

  override val fqName = "ValeyDomain::Task.recheck"

  case class Input(taskId: Id) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * A null taskId is checked here so that printing never calls toString on null.
     */
    override def toString: String = "RecheckCommand.Input(" + (if (taskId != null) "taskId=" + taskId.toString else "taskId=null") + ")"
  }
  object Input {
    implicit val jsonWrites =
      new Writes[Input] {
        def writes(me: Input) = Json.obj(
          "taskId" -> Json.toJson(me.taskId))
      }
  }

  case class Pre(input: Input,
                 domainLogicRef: DomainLogicRef) extends CommandPre {
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)

    /**
     * When the task id does not exist, isInExitQ is not queried and the value is true. A missing
     * task then fails only the taskIdExists constraint, not both.
     */
    lazy val isInExitQ =
      // todo does laziness work here?
      if (taskIdExists)
        domainLogicRef.taskDomain.isInExitQ(input.taskId)
      else
        true

    def forceCompute(): Unit = {
    }

    /**
     * Building the list forces both lazy values, taskIdExists first, so isInExitQ's lookup runs
     * only after existence has been checked.
     */
    def clist: List[Constraint] = List(
        Constraint("taskIdExists", "failed:taskIdExists", taskIdExists),
        Constraint("isInExitQ", "failed:isInExitQ", isInExitQ))

    import ConstraintsChecker._
    /**
     * Lazy, so the constraints are checked once, on first access, and the result is reused after
     * that.
     */
    lazy val require = checkConstraints(clist)

    def failFirst(): Option[String] = checkConstraintsFailFirst(clist)
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString: String = "Output()"
  }
  object Output {
    implicit val jsonWrites =
      new Writes[Output] {
        def writes(me: Output) = Json.obj()
      }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * The cast sits inside Try, so asking for the wrong variant gives None instead of throwing
     * ClassCastException. For example, calling asCompleted on an ExitFailed gives None.
     */
    def asExitEx: Option[EventRaised.ExitEx] = { val t = Try(this.asInstanceOf[EventRaised.ExitEx]); t.toOption }
    def asExitFailed: Option[EventRaised.ExitFailed] = { val t = Try(this.asInstanceOf[EventRaised.ExitFailed]); t.toOption }
    def asCompleted: Option[EventRaised.Completed] = { val t = Try(this.asInstanceOf[EventRaised.Completed]); t.toOption }
    def asChildCompleted: Option[EventRaised.ChildCompleted] = { val t = Try(this.asInstanceOf[EventRaised.ChildCompleted]); t.toOption }
  }
  object EventRaised {
    /**
     * Tagging lives in a second parameter list, so copy keeps the current tagging while
     * withTagging builds a new instance with the tag it is given. eventList holds exactly one
     * stream event.
     */
    class ExitEx(val exitCheckException: TaskExitCheckException)
                (val tagging: Tagging = Tagging()) extends EventRaised {
      def copy(exitCheckException: TaskExitCheckException = this.exitCheckException): ExitEx = new ExitEx(exitCheckException)(tagging)
      def withTagging(tag: Tagging) = { new ExitEx(exitCheckException)(tag) }
      val eventList = List(exitCheckException)
    }
    class ExitFailed(val failed: TaskExitCheckFailed)
                    (val tagging: Tagging = Tagging()) extends EventRaised {
      def copy(failed: TaskExitCheckFailed = this.failed): ExitFailed = new ExitFailed(failed)(tagging)
      def withTagging(tag: Tagging) = { new ExitFailed(failed)(tag) }
      val eventList = List(failed)
    }
    class Completed(val completed: TaskCompleted)
                   (val tagging: Tagging = Tagging()) extends EventRaised {
      def copy(completed: TaskCompleted = this.completed): Completed = new Completed(completed)(tagging)
      def withTagging(tag: Tagging) = { new Completed(completed)(tag) }
      val eventList = List(completed)
    }
    class ChildCompleted(val childCompleted: ChildTaskCompleted)
                        (val tagging: Tagging = Tagging()) extends EventRaised {
      def copy(childCompleted: ChildTaskCompleted = this.childCompleted): ChildCompleted = new ChildCompleted(childCompleted)(tagging)
      def withTagging(tag: Tagging) = { new ChildCompleted(childCompleted)(tag) }
      val eventList = List(childCompleted)
    }

    /**
     * These factories build each variant with a default Tagging().
     */
    def exitEx(exitCheckException: TaskExitCheckException) = new ExitEx(exitCheckException)()
    def exitFailed(failed: TaskExitCheckFailed) = new ExitFailed(failed)()
    def completed(completed: TaskCompleted) = new Completed(completed)()
    def childCompleted(childCompleted: ChildTaskCompleted) = new ChildCompleted(childCompleted)()
  }

  class Post(input: Input, 
             domainLogicRef: DomainLogicRef, 
             pre: Pre, 
             output: Output, 
             eventRaised: EventRaised) extends CommandPost {
    import ConstraintsChecker._
    /**
     * An empty constraint list, so the post-check sets no conditions after execution.
     */
    lazy val require = checkConstraints(List())
  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // recheck alone chooses which event is raised; the Output paired with it is always empty.
    new TaskCommandSetCode(domainLogicRef).recheck(pre) -> Output()

  /**
   * Returns f unchanged, so a lambda passed here is typed as Pre => EventRaised.
   */
  def pre(f: (Pre => EventRaised)): (Pre => EventRaised) = f

  /**
   * Adapts a handler that needs only the input into one that takes a Pre, passing it pre.input.
   */
  def apply(f: (Input => EventRaised)): (Pre => EventRaised) = {
    pre: Pre => f(pre.input)
  }

  /**
   * Lazy and wrapped in Try, so the named lookup runs on first access, and a failed lookup is kept
   * as a Failure instead of being thrown.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * A def, so a fresh Smile lookup is done on every call.
   */
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}

/**
 * Binds the abstract type members of CommandTypes to this command's concrete classes, for use as
 * the type parameter of Command.
 */
trait RecheckCommandTypes extends CommandTypes {
  type Input = RecheckCommand.Input
  type Output = RecheckCommand.Output
  type EventRaised = RecheckCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = RecheckCommand.Pre
  type Post = RecheckCommand.Post
}
