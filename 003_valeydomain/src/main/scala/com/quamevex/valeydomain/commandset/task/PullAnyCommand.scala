/*
 * Defines the pullAny task command, which takes a user name and a fully qualified flow name,
 * requires that the flow name exists, and yields an optional task id and an optional TaskAllocated
 * event. Input, Pre, Output, EventRaised and Post plug into the framework's Command types. The
 * actor fragment runs the command through executeAllTheWay with the command set's domain logic,
 * either on the actor thread or in a Future. The actual work comes from prod, which applies
 * TaskCommandSetCode.pullAny to a Pre. The factory methods build Pre and Post, and Post takes its
 * input from the Pre.
 */
package com.quamevex.valeydomain.commandset.task

import com.quamevex.valeystream.stream._

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker

trait PullAnyCommandTypes extends CommandTypes {
  type Input = PullAnyCommand.Input
  type Output = PullAnyCommand.Output
  type EventRaised = PullAnyCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = PullAnyCommand.Pre
  type Post = PullAnyCommand.Post
}

object PullAnyCommand extends Command[PullAnyCommandTypes] {
  import play.api.libs.json.Json
  import play.api.libs.json.Writes

  /**
   * The command set supplies the domainLogicRef the command runs against, and ack decides whether
   * the sender gets any reply.
   */
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean)
      extends CommandQMessage

  trait ActorFragment { this: akka.actor.Actor =>
    def act(actorMessage: PullAnyCommand.QMessage): Unit = {

      import akka.actor.Status

      // Replies to the sender only when ack is set: the output on success,
      // Status.Failure on failure
      val t = scala.util.Try {
        PullAnyCommand.executeAllTheWay(
          actorMessage.input,
          actorMessage.commandSet.domainLogicRef)
      }

      if (actorMessage.ack) {
        t match {
          case scala.util.Success(output) => {
            sender ! output
          }
          case scala.util.Failure(e) => {
            sender ! Status.Failure(e)
          }
        }
      }
    }

    /**
     * Runs the command on the global execution context, so the actor can take its next message
     * before the command finishes.
     */
    def actInFuture(actorMessage: PullAnyCommand.QMessage): Unit = {

      import scala.concurrent.Future
      import scala.concurrent.ExecutionContext.Implicits._

      val future = Future {
        PullAnyCommand.executeAllTheWay(
          actorMessage.input,
          actorMessage.commandSet.domainLogicRef)
      }
      // Captured before the callback, because Akka's sender refers to the message being handled
      // when it is read, which may have changed by the time the future completes.
      val recipient = sender
      if (actorMessage.ack) {
        future.onComplete {
          case scala.util.Success(output) => {
            recipient ! output
          }
          case scala.util.Failure(e) => {
            recipient ! akka.actor.Status.Failure(e)
          }
        }
      }
    }

  }

  case class Input(userName: String, fqFlowName: String) extends CommandInput {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    override def toString: String =
      "PullAnyCommand.Input(" +
        (if (userName == null) "userName=null" else s"userName=${userName.toString}") +
        "," +
        (if (fqFlowName == null) "fqFlowName=null" else s"fqFlowName=${fqFlowName.toString}") +
        ")"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "userName" -> Json.toJson(me.userName),
        "fqFlowName" -> Json.toJson(me.fqFlowName)
      )
    }
  }
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}

    /**
     * Lazy, so the flow lookup runs at most once per Pre, even though clist builds a new
     * constraint list on each call and both require and failFirst read it.
     */
    lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(input.fqFlowName)

    def clist = List(
      Constraint("flowNameExists", "failed:flowNameExists", () => flowNameExists, List())
    )
    lazy val require = ConstraintsChecker.checkConstraints(clist)

    /**
     * Checks the same single constraint as require, but returns an optional message for the first
     * constraint that fails.
     */
    override def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  /**
   * taskId defaults to None, and the JSON writer below emits it under the key taskId.
   */
  case class Output(taskId: Option[Id] = None) extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    override def toString: String =
      "Output(" +
        (if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}") +
        ")"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }
  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging and only
   * withTagging replaces it.
   */
  class EventRaised(val allocated: Option[TaskAllocated] = None)(
      val tagging: Tagging = Tagging())
      extends CommandEventRaised {
    def copy(allocated: Option[TaskAllocated] = allocated) =
      new EventRaised(allocated)(tagging)
    def withTagging(tag: Tagging) =
      new EventRaised(allocated)(tag)
    /**
     * Holds exactly one element, the optional allocation, even when it is None.
     */
    val eventList = List(allocated)
  }
  object EventRaised {
    def apply(allocated: Option[TaskAllocated] = None) =
      new EventRaised(allocated)()
  }

  class Post(input: Input,
             domainLogicRef: DomainLogicRef,
             pre: Pre,
             output: Output,
             eventRaised: EventRaised)
      extends CommandPost {
    /**
     * Post declares no postconditions and checks an empty constraint list.
     */
    lazy val require = ConstraintsChecker.checkConstraints(List())
  }

  /**
   * Wrapped in Try and lazy, so a failed handler lookup is kept as a Failure on first use and does
   * not throw while the object initialises.
   */
  lazy val streamHandler = scala.util.Try {
    Smile
      .grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  override lazy val streamWriter: Option[StreamWriter] = scala.Some(com.quamevex.valeystream.ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  val fqName = "ValeyDomain::Task.pullAny"

  /**
   * Builds a new TaskCommandSetCode on each call and applies its pullAny function to the given
   * Pre.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef) = {
    new TaskCommandSetCode(domainLogicRef).pullAny
  }.apply(pre)

  /**
   * Turns a function of Input alone into a function of Pre by passing it pre.input.
   */
  def apply(f: Input => (EventRaised, Output)): Pre => (EventRaised, Output) = {
    case pre: Pre => f(pre.input)
  }

  def pre(f: Pre => (EventRaised, Output)): Pre => (EventRaised, Output) = f

  // Local factory methods
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre =
    new Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef,
                 pre: Pre,
                 output: Output,
                 eventRaised: EventRaised): Post =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}
