/*
 * Defines the task "proceed" command. For a task id, it checks preconditions against the domain
 * logic, builds the raised event through TaskCommandSetCode and returns an empty Output. Pre
 * computes its conditions lazily and turns them into constraints. Post has no constraints. The
 * actor fragment runs executeAllTheWay either on the actor thread or in a Future, and replies only
 * when the message asks for acknowledgement. ProceedCommandTypes binds the command's type members
 * to these nested classes.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

import akka.actor.Actor

object ProceedCommand extends Command[ProceedCommandTypes] {

  val fqName = "ValeyDomain::Task.proceed"

  import scala.concurrent.ExecutionContext.Implicits.global

  /**
   * Wrapping the lookup in Try means a failed lookup is kept as a Failure value and is not thrown.
   * Being lazy, the lookup runs on first access.
   */
  lazy val streamHandler = scala.util.Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Each call creates a new TaskCommandSetCode for the given domain logic. The output is always an
   * empty Output.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    new TaskCommandSetCode(domainLogicRef).proceed(pre) -> Output()
  }

  trait ActorFragment { this: Actor =>
    /**
     * A failure during execution is caught by Try. When ack is false, both the result and any
     * error are dropped without a reply.
     */
    def act(actorMessage: QMessage) {
      val t = scala.util.Try {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }
      if (actorMessage.ack) {
        t match {
          case scala.util.Success(output) =>
            sender ! output
          case scala.util.Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }
      }
    }

    /**
     * The Future runs on the global execution context imported above, not on the actor's own
     * thread.
     */
    def actInFuture(actorMessage: QMessage) {
      val future = scala.concurrent.Future {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }
      // capture the sender now; it is no longer valid once the future completes
      val recipient = sender
      if (actorMessage.ack) {
        future onComplete {
          case scala.util.Success(output) =>
            recipient ! output
          case scala.util.Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }

  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  case class Input(taskId: Id) extends CommandInput {
    def toJson: JsObject =
      Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "ProceedCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    def forceCompute() {}

    import input._

    //conditions

    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(taskId)
    /**
     * When the task id is unknown, this defaults to true, so only taskIdExists fails. For example,
     * a missing id gives taskIdExists false and deferredTask true, so failFirst returns
     * "failed:taskIdExists".
     */
    lazy val deferredTask = if (taskIdExists) domainLogicRef.taskDomain.isBeingDeferred(taskId) else true

    //require

    def clist = List(
      new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists, Nil),
      new Constraint("deferredTask", "failed:deferredTask", deferredTask, Nil)
    )
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    /**
     * Because clist is a def, it is rebuilt on every call. The lazy vals still query the domain
     * only once per Pre.
     */
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject =
      Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging and withTagging
   * replaces it.
   */
  class EventRaised(val requested: TaskProceedRequested)(
    val tagging: Tagging = Tagging()
  ) extends CommandEventRaised {
    def copy(requested: TaskProceedRequested = requested) = new EventRaised(requested)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(requested)(tag)

    val eventList = List(requested)
  }
  object EventRaised {
    def apply(requested: TaskProceedRequested) = new EventRaised(requested)()
  }

  /**
   * pre returns the function unchanged. apply adapts an Input-based function into a Pre-based one
   * by passing pre.input.
   */
  def pre(f: (Pre) => EventRaised) = f
  def apply(f: (Input) => EventRaised) = { (pre: Pre) => f(pre.input) }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {

    lazy val require = ConstraintsChecker.checkConstraints(List(
    ))
  }

  type DomainLogicRef = _root_.com.quamevex.valeydomain.commandset.task.DomainLogicRef

  def createDomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef) =
    new Pre(input, domainLogicRef)
  def createPost(
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) =
    // The Post's input is taken from pre.input and not from a separate argument.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}
trait ProceedCommandTypes extends CommandTypes {
  type Input = ProceedCommand.Input
  type Output = ProceedCommand.Output
  type EventRaised = ProceedCommand.EventRaised
  type DomainLogicRef = _root_.com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = ProceedCommand.Pre
  type Post = ProceedCommand.Post
}
