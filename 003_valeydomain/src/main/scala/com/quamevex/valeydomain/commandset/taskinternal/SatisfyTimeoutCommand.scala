/*
 * Defines the internal command that records a task's timeout as satisfied for a given state. Its
 * input is a task id and a state name. `prod` asks a fresh `TaskInternalCommandSetCode` for the
 * event and pairs it with an empty `Output`. `Pre` and `Post` check empty constraint lists. Over
 * the queue, a `QMessage` reaches `ActorFragment`, which runs `executeAllTheWay` on the actor's
 * thread or in a `Future`, and replies only when `ack` is set. `SatisfyTimeoutCommandTypes` binds
 * the command's type members to these classes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskTimeoutSatisfied
import play.api.libs.json._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

/** SatisfyTimeout command records that the task left the state whose timeout was scheduled.
 */
object SatisfyTimeoutCommand extends Command[SatisfyTimeoutCommandTypes] {
  val fqName = "ValeyDomain::TaskInternal.satisfyTimeout"

  case class Input(taskId: Id, state: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Guards each field against null, so printing a half-built input never throws. For example,
     * `Input(id, "EXIT_Q")` prints as `SatisfyTimeoutCommand.Input(taskId=<id>,state=EXIT_Q)`.
     */
    override def toString(): String =
      "SatisfyTimeoutCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (state == null) "state=null" else "state=" + state) + ")"
  }

  object Input {
    /**
     * `Input.toJson` relies on this writer and casts its result to `JsObject`, which holds because
     * `Json.obj` always builds an object with the two keys `taskId` and `state`.
     */
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "state" -> Json.toJson(me.state))
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      // The command returns nothing, so its JSON is always the empty object `{}`.
      def writes(me: Output) = Json.obj()
    }
  }

  // Command PRE
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * Does nothing, because `Pre` has no lazily computed values to force.
     */
    def forceCompute(): Unit = {}
    /**
     * No preconditions: `require` and `failFirst` both check this empty list.
     */
    def clist: List[Constraint] = List()
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  /**
   * `pre` returns its function unchanged. `apply` adapts a function of `Input` to one of `Pre` by
   * reading `pre.input`.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  /** Events raised by this Command: the one timeout satisfied. */
  class EventRaised(val satisfied: TaskTimeoutSatisfied)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * `copy` keeps the current tagging, while `withTagging` keeps the event and replaces the
     * tagging.
     */
    def copy(satisfied: TaskTimeoutSatisfied = this.satisfied): EventRaised = new EventRaised(satisfied)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(satisfied)(tag)
    /**
     * Always holds exactly one event, the satisfied timeout.
     */
    val eventList: List[TaskTimeoutSatisfied] = List(satisfied)
  }

  object EventRaised {
    /**
     * Builds the event with a default, new `Tagging`.
     */
    def apply(satisfied: TaskTimeoutSatisfied): EventRaised = new EventRaised(satisfied)()
  }

  // Command PROD
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
    // Builds a new code object around the given logic ref on every call and lets `satisfyTimeout`
    // compute the event from `pre`.
    new TaskInternalCommandSetCode(domainLogicRef).satisfyTimeout(pre) -> Output()

  // Command POST
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    /**
     * No postconditions: the list checked is empty.
     */
    lazy val require = ConstraintsChecker.checkConstraints(List[Constraint]())
  }
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    // The input is taken from `pre`, so the `Post` always sees the same input that `Pre` checked.
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  // ---- Q API
  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  /**
   * The self-type lets the fragment be mixed only into an `Actor`, which is what makes `sender()`
   * available.
   */
  trait ActorFragment { _: Actor =>
    def act(actorMessage: QMessage): Unit = {
      // Runs the command on the actor's own thread and turns any exception into a `Failure`. A
      // failure goes back as `Status.Failure`, so an ask on the other side fails rather than times
      // out. Without `ack`, both the output and the failure are discarded.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) t match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      // Runs on the global execution context, so the actor's thread is free before the command
      // ends.
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender() must be read on the actor's thread, before the future completes.
      val recipient = sender()
      // Same reply rules as `act`, but sent to the recipient captured above.
      if (actorMessage.ack) future onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! Status.Failure(e)
      }
    }
  }

  /**
   * Being a lazy `Try`, a failed lookup is held as a `Failure` on first use rather than thrown
   * when the object loads.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  /**
   * Fetches the logic ref from `Smile` on every call.
   */
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
}

trait SatisfyTimeoutCommandTypes extends CommandTypes {
  type Input = SatisfyTimeoutCommand.Input
  type Output = SatisfyTimeoutCommand.Output
  type EventRaised = SatisfyTimeoutCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = SatisfyTimeoutCommand.Pre
  type Post = SatisfyTimeoutCommand.Post
}
