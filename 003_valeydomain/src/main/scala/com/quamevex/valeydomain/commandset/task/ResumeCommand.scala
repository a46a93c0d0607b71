/*
 * Implements the command that resumes a task, taking a task id as its only input. A Pre checks,
 * against the task domain reached through DomainLogicRef, that the task exists, is manual, is
 * suspended and is not terminated. prod passes the Pre to TaskCommandSetCode.resume to get the
 * TaskResumed event and returns it with an empty Output. Post has no conditions. ActorFragment
 * runs the whole command for an actor message, either inline or in a Future, and replies to the
 * sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task;

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._
import scala.util._
import com.quamevex.valeystream.stream.TaskResumed

trait ResumeCommandTypes extends CommandTypes {
  type Input = ResumeCommand.Input
  type Output = ResumeCommand.Output
  type EventRaised = ResumeCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = ResumeCommand.Pre
  type Post = ResumeCommand.Post
}

object ResumeCommand extends Command[ResumeCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName = "ValeyDomain::Task.resume"
  /**
   * Try and lazy together mean the handler lookup runs on first access, and a lookup failure is
   * kept as a Failure value instead of being thrown.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * The event comes entirely from TaskCommandSetCode.resume(pre), and the output is always an
   * empty Output.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    new TaskCommandSetCode(domainLogicRef).resume(pre) -> new Output()
  }

  case class QMessage(commandSet: TaskCommandSet,
                      input: Input,
                      ack: Boolean) extends CommandQMessage

  case class Input (
    taskId: Id      ) extends CommandInput {
    /**
     * Uses the implicit jsonWrites in the companion, so the result is an object with a single
     * taskId field.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * A null taskId is printed as "taskId=null" instead of calling toString on null.
     */
    override def toString(): String =
      "ResumeCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId))
    }
  }

  case class Output (
  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  /**
   * The single TaskResumed is held in a field named suspended, and tagging sits in a second
   * parameter list with a fresh Tagging as default.
   */
  class EventRaised (
    val suspended: TaskResumed)(
    val tagging:Tagging = new Tagging()) extends CommandEventRaised {

    /**
     * copy keeps the current tagging, while withTagging keeps the event and replaces the tagging.
     */
    def copy(suspended: TaskResumed = this.suspended) = {
      new EventRaised(suspended)(tagging)
    }
    def withTagging(tag:Tagging) = {
      new EventRaised(suspended)(tag)
    }
  
    val eventList: List[TaskResumed] =
      List(suspended)
  
  }
  object EventRaised {
    def apply(suspended: TaskResumed) = {
      new EventRaised(suspended)()
    }
  }

  trait ActorFragment { this: akka.actor.Actor =>
    def act(actorMessage: QMessage): Unit = {
      // Runs on the actor's own thread, and Try turns any exception into a Failure. Without ack,
      // both the result and any failure are dropped.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! akka.actor.Status.Failure(e)
        }
      }
    }
    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
      // Runs on the global execution context, not the actor's dispatcher.
      val future = scala.concurrent.Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender is read here, before the future completes, because reading it later in the callback
      // could return the sender of a different message.
      val recipient = sender
      if (actorMessage.ack) {
        future onComplete  {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute(): Unit = {
    }
    /**
     * Being lazy, each check queries the domain at most once per Pre.
     */
    lazy val taskIdExists : Boolean = {
      domainLogicRef.taskDomain.taskIdExists(input.taskId)
    }
    /**
     * When the task is missing, this check and the two below return true, so a missing id fails
     * only the taskIdExists constraint.
     */
    lazy val manualTask : Boolean = {
      if(taskIdExists) {
        domainLogicRef.taskDomain.isManualTask(input.taskId)} else true
    }
    /**
     * Inverts notSuspended, so it is true only when the task is currently suspended.
     */
    lazy val suspended : Boolean = {
      if(taskIdExists) {
        !domainLogicRef.taskDomain.notSuspended(input.taskId)} else true
    }
    lazy val notTerminated : Boolean = {
      if(taskIdExists) {
        !domainLogicRef.taskDomain.isTerminated(input.taskId)} else true
    }
    /**
     * A new list is built on each call, but it holds references to the lazy checks, so the domain
     * is still queried at most once per check.
     */
    def clist: List[Constraint] =
      List(new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists _, List()),
        new Constraint("manualTask", "failed:manualTask", manualTask _, List()),
        new Constraint("suspended", "failed:suspended", suspended _, List()),
        new Constraint("notTerminated", "failed:notTerminated", notTerminated _, List()))
    lazy val require: Map[String,String] = {
      ConstraintsChecker.checkConstraints(clist)
    }
    def failFirst(): Option[String] = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }

  }

  /**
   * pre returns f unchanged, while apply adapts a function of the Input alone to take a Pre.
   */
  def pre(f: Pre => EventRaised) = f
  def apply(f: Input => EventRaised) = {
    (pre: Pre) => f(pre.input)
  }

  class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) extends CommandPost {

    lazy val require: Map[String,String] = {
      // no post-conditions for this command
      def clist: List[Constraint] = List()
      ConstraintsChecker.checkConstraints(clist)
    }

  }
  def createDomainLogicRef: DomainLogicRef = {
    Smile.grab[DomainLogicRef]
  }
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = {
    new Pre(input, domainLogicRef)
  }
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    // The Post reuses pre.input, so it always sees the same input that the Pre checked.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

}
