/*
 * Defines the cancel-timeout command of the task-internal command set: its input and empty output,
 * the single event it raises, constraint holders for before and after, and an actor mixin that
 * runs it. Actor messages bundle the input, the command set and an acknowledgement flag, and both
 * actor methods pass the input and the set's domain logic reference to executeAllTheWay. The event
 * itself comes from prod, which delegates to TaskInternalCommandSetCode.cancelTimeout and pairs
 * the result with an empty Output.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import scala.concurrent.Future
import scala.util.{Try, Success, Failure}
import akka.actor._
import play.api.libs.json._

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

trait CancelTimeoutCommandTypes extends CommandTypes {
  type Input = CancelTimeoutCommand.Input
  type Output = CancelTimeoutCommand.Output
  type EventRaised = CancelTimeoutCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = CancelTimeoutCommand.Pre
  type Post = CancelTimeoutCommand.Post
}

object CancelTimeoutCommand extends Command[CancelTimeoutCommandTypes] {

  /**
   * Actor that accepts (Input, Ack), return Output (if ack is true) or Failure
   */
  trait ActorFragment { thisActor: Actor =>

    /**
     * Runs the command on the actor's own thread. A reply goes out only when ack is true: Output
     * on success, or the exception wrapped in Status.Failure so that an ask-based caller gets a
     * failed future instead of a timeout.
     */
    def act(actorMessage: QMessage) = {
      import scala.concurrent.ExecutionContext.Implicits.global
      val t = Try { CancelTimeoutCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      if (actorMessage.ack) {
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }  
      }
    }

    def actInFuture(actorMessage: QMessage) = {
      import scala.concurrent.ExecutionContext.Implicits.global
      // The global execution context runs the command so the actor is not blocked. When ack is
      // false, both the result and any failure are dropped.
      val f = Future { CancelTimeoutCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      // sender is read here, before the future completes, because it names the sender of the
      // message being handled right now and can point elsewhere by the time onComplete fires.
      val recipient = sender
      if (actorMessage.ack) {
      	f onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
      	}
      }
    }

  }

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

  /**
   * QMessage used by actor
   */
  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  /**
   * The TaskId & State
   */
  case class Input(taskId: Id, state: String) extends CommandInput {
    /**
     * Uses the implicit jsonWrites in the companion, whose writes returns a JsObject, so the cast
     * holds.
     */
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }
    /**
     * Null fields print as "taskId=null" or "state=null" rather than throwing.
     */
    override def toString(): String = {
      "CancelTimeoutCommand.Input(" + (
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," + (if (state == null) "state=null" else "state=" + state.toString)
      ) + ")"
    }
  }
  object Input {
    implicit val jsonWrites: Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] { 
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> me.taskId, 
        "state" -> me.state
      ) 
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }
    override def toString(): String = "Output()"
  }
  object Output {
    /**
     * Output has no fields, so it serializes to an empty JSON object.
     */
    implicit val jsonWrites: Writes[Output] { def writes(me: Output): JsObject } = new Writes[Output] { def writes(me: Output): JsObject = Json.obj() }
  }

  /**
   * Tagging sits in a second parameter list with a default. copy keeps the current tagging, while
   * withTagging swaps it and keeps the event.
   */
  class EventRaised(
    val scheduled: TaskTimeoutCancelled
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    def copy(
        scheduled: TaskTimeoutCancelled = this.scheduled
    ): EventRaised =
      new EventRaised(scheduled)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(this.scheduled)(tag)
    val eventList: List[TaskTimeoutCancelled] =
      List(
        scheduled
      )
  }
  object EventRaised {
    def apply(
        scheduled: TaskTimeoutCancelled
    ): EventRaised = new EventRaised(scheduled)()
  }

  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute() {

    }
    /**
     * No preconditions are declared, so both require and failFirst check an empty list.
     */
    def clist: List[Constraint] = (
      Nil
    )
    /**
     * Lazy, so the check runs once, on first access.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require = ConstraintsChecker.checkConstraints((
      Nil
    ))
  }

  val fqName = "ValeyDomain::TaskInternal.cancelTimeout"
  /**
   * Wrapped in Try so that a failed lookup of the named handler is kept as a Failure instead of
   * being thrown on access.
   */
  lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    val eventRaised = (new TaskInternalCommandSetCode(domainLogicRef))
      .cancelTimeout(pre)
    (eventRaised, Output())
  }

  /**
   * Identity, so a lambda can be typed as Pre => EventRaised. apply below adapts an Input-only
   * function by passing pre.input.
   */
  def pre(f: CancelTimeoutCommand.Pre => CancelTimeoutCommand.EventRaised): CancelTimeoutCommand.Pre => CancelTimeoutCommand.EventRaised = f

  def apply(f: CancelTimeoutCommand.Input => CancelTimeoutCommand.EventRaised): CancelTimeoutCommand.Pre => CancelTimeoutCommand.EventRaised = (pre: CancelTimeoutCommand.Pre) => f(pre.input)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)

  /**
   * The input comes from pre, so Post sees exactly the input that Pre was built with.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }

}
