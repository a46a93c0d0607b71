/*
 * Defines the command that starts the next task of a named flow. An actor mixing in ActorFragment
 * passes a queued message's input and the command set's domain logic to executeAllTheWay,
 * inherited from Command, and replies only when ack is set. Pre lazily checks that the flow and
 * then the task exist, prod hands the work to TaskCommandSetCode.startNext, and the result is one
 * of three event kinds plus an Output. StartNextCommandTypes binds the abstract types of
 * CommandTypes to the classes declared here.
 */
package com.quamevex.valeydomain.commandset.task

import scala.util.Try
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Failure
import scala.util.Success

import play.api.libs.json.JsObject
import play.api.libs.json.Writes
import play.api.libs.json._

import com.iteration3.Smile

import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.DomainStreamHandler

import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import akka.actor.Actor
import com.iteration3.smile.stream.Tagging

import com.quamevex.valeystream.stream.TaskAllocated
import com.quamevex.valeystream.stream.TaskStarted

object StartNextCommand extends Command[StartNextCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName = "ValeyDomain::Task.startNext"

  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage {

  }

  trait ActorFragment { _: Actor =>

    /**
     * Runs on the actor's own thread. Try catches any exception, so a failing command does not
     * crash the actor. When ack is false, both the output and any error are dropped.
     */
    def act(actorMessage: QMessage): Unit  = {
      val t = Try( executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) )
      if (actorMessage.ack == true)
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }
    }

    /**
     * The command runs on the global execution context. sender is read into recipient before the
     * callback because sender changes once the actor handles its next message, and the callback
     * could then reply to the wrong actor.
     */
    def actInFuture(actorMessage: QMessage): Unit = {
      val future = Future( executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) )
      val recipient = sender
      if (actorMessage.ack == true)
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! akka.actor.Status.Failure(e)
        }
    }
  }

  /**
   * Being a lazy Try, a failed lookup is stored as a Failure on first access instead of throwing
   * while the object initialises.
   */
  lazy val streamHandler = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * Builds a fresh TaskCommandSetCode for each call, so no state is kept between commands.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskCommandSetCode(domainLogicRef).startNext(pre)

  def pre(f: Pre => (EventRaised, Output)) = f

  /**
   * Turns a function of Input alone into one that takes a Pre, ignoring its domainLogicRef.
   */
  def apply(f: Input => (EventRaised, Output)) = ((pre: Pre) => f(pre.input))

  def createDomainLogicRef =
    Smile.grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
    Pre(input, domainLogicRef)

  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  }

  case class Input(userName: String, fqFlowName: String, taskName: String) extends CommandInput {

    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      // Null fields print as name=null rather than throwing. For example, Input(null, "f", "t")
      // prints StartNextCommand.Input(userName=null,fqFlowName=f,taskName=t).
      s"StartNextCommand.Input(${if (userName == null) "userName=null" else s"userName=${userName.toString}"},${if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}"},${if (taskName == null) "taskName=null" else s"taskName=${taskName.toString}"})"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "userName" -> Json.toJson(me.userName),
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "taskName" -> Json.toJson(me.taskName)
      )
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    /**
     * Does nothing, so the lazy checks below run only when first read.
     */
    def forceCompute(): Unit = {}

    lazy val flowNameExists: Boolean = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)

    // Only checked when the flow exists; a missing flow is reported by flowNameExists
    lazy val taskNameExists: Boolean =
      // Yields true for an unknown flow. An input naming a missing flow therefore fails only
      // flowNameExists, and the task lookup is never run against that flow.
      if (flowNameExists) domainLogicRef.taskDomain.taskNameExists(input.fqFlowName, input.taskName) else true

    /**
     * A def, so each call builds a new list. The closures read the lazy vals, so each domain
     * lookup runs at most once per Pre. Flow is checked before task.
     */
    def clist: List[Constraint] = List(
      new Constraint("flowNameExists", "failed:flowNameExists", () => flowNameExists, Nil),
      new Constraint("taskNameExists", "failed:taskNameExists", () => taskNameExists, Nil)
    )

    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  /**
   * taskId defaults to None.
   */
  case class Output(taskId: Option[Id] = None) extends CommandOutput {

    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      s"Output(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"})"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * Downcasts inside Try, so a mismatched kind yields None instead of a ClassCastException. For
     * example, asStarted on a NotFound gives None.
     */
    def asNotFound: Option[EventRaised.NotFound] = Try(this.asInstanceOf[EventRaised.NotFound]).toOption
    def asStarted: Option[EventRaised.Started] = Try(this.asInstanceOf[EventRaised.Started]).toOption
    def asAllocatedStarted: Option[EventRaised.AllocatedStarted] = Try(this.asInstanceOf[EventRaised.AllocatedStarted]).toOption
  }

  object EventRaised {

    /**
     * Tagging sits in a second parameter list, outside the event's data: copy keeps the current
     * tagging, withTagging swaps it, and leaving it out creates a new Tagging.
     */
    class NotFound()(val tagging: Tagging = new Tagging()) extends StartNextCommand.EventRaised {
      def copy(): NotFound = new NotFound()(tagging)
      def withTagging(tag: Tagging): NotFound = new NotFound()(tag)
      val eventList: List[Nothing] = Nil
    }

    class Started(val started: TaskStarted)(val tagging: Tagging = new Tagging()) extends StartNextCommand.EventRaised {
      def copy(started: TaskStarted = this.started): Started = new Started(started)(tagging)
      def withTagging(tag: Tagging): Started = new Started(started)(tag)
      val eventList = List(started)
    }

    class AllocatedStarted(val allocated: TaskAllocated, val started: TaskStarted)(val tagging: Tagging = new Tagging()) extends StartNextCommand.EventRaised {
      def copy(allocated: TaskAllocated = this.allocated, started: TaskStarted = this.started): AllocatedStarted =
        new AllocatedStarted(allocated, started)(tagging)
      def withTagging(tag: Tagging): AllocatedStarted = new AllocatedStarted(allocated, started)(tag)
      /**
       * Lists allocated before started, the same order as the constructor.
       */
      val eventList = List(allocated, started)
    }

    /**
     * These factories leave tagging at its default, so each event they create gets a new Tagging.
     */
    def notFound(): NotFound = new NotFound()()

    def started(started: TaskStarted): Started = new Started(started)()

    def allocatedStarted(allocated: TaskAllocated, started: TaskStarted): AllocatedStarted =
      new AllocatedStarted(allocated, started)()
  }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {

    /**
     * There are no postconditions, so require checks an empty constraint list.
     */
    lazy val require: Map[String, String] = {
      def clist: List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(clist)
    }
  }
}

/**
 * Fixes each abstract type of CommandTypes to its class inside StartNextCommand. DomainLogicRef
 * points at the same package type that the object aliases.
 */
trait StartNextCommandTypes extends CommandTypes {
  type Input = StartNextCommand.Input
  type Output = StartNextCommand.Output
  type EventRaised = StartNextCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = StartNextCommand.Pre
  type Post = StartNextCommand.Post
}
