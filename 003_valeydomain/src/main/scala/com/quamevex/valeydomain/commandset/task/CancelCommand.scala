/*
 * Defines the Task cancel command: its input, empty output, raised event, and precondition and
 * postcondition types, plus factories for them. prod passes a Pre to TaskCommandSetCode.cancel and
 * pairs the event it returns with an empty Output. Pre carries a lazily computed taskIdExists
 * check that feeds its constraint list, and Post is built from that Pre, the output and the event.
 * The ActorFragment mixin runs the whole command for a queued message, either inline or in a
 * Future, and replies to the sender only when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3._
import smile.domain.command._
import smile.common._
import smile.IdWrites
import play.api.libs.json._
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import smile.stream.Tagging

import scala.util.{Failure, Success, Try}

//ValeyDomain::Task.cancel(taskId ObjectId, reason Option[String], whoDidIt Option[String])
object CancelCommand extends Command[CancelCommandTypes] {

  /**
   * The task command set's shared handle type, so prod, createPre and createPost all accept the
   * same value.
   */
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  val fqName = "ValeyDomain::Task.cancel"

  /**
   * Lazy and wrapped in Try, so the lookup runs on first access and a failure is kept as a Failure
   * value instead of being thrown.
   */
  lazy val streamHandler: Try[smile.domain.command.DomainStreamHandler] = Try(
    Smile.grabWithNamedAnnotated[smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  )

  import com.quamevex.valeystream.ValeyStreamWriter

  lazy val streamWriter: Option[smile.stream.StreamWriter] = Some(ValeyStreamWriter)

  override def prod(pre:Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    // The event comes entirely from TaskCommandSetCode.cancel, and the Output has no fields.
    new com.quamevex.valeydomain.commandset.task.TaskCommandSetCode(domainLogicRef).cancel(pre) -> Output()
  }

  //-----
  // This is to be used by users.
  // This is for defining preconditions (pre) before calling the product (prod) function.
  def pre( f: Pre => EventRaised ) = f

  // this is for allowing access to the components of input rather than accessing it using pre.input.xxx
  def apply( f: Input => EventRaised ) : Pre => EventRaised = {
    // Lets callers write a function over Input alone, because the returned function extracts the
    // input from the Pre.
    pre =>
      f(pre.input)
  }
  //-----

  //---
  //utility, messages, etc
  //---
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  //---
  //For the command pattern
  //---
  def createDomainLogicRef: DomainLogicRef = Smile.grab[com.quamevex.valeydomain.commandset.task.DomainLogicRef]

  def createPre( input: Input, domainLogicRef: DomainLogicRef ) = new Pre(input, domainLogicRef)

  def createPost( domainLogicRef: DomainLogicRef, pre:Pre, output: Output, eventRaised: EventRaised ) =
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  //---
  // For the actor pattern
  //---
  trait ActorFragment {
    this: akka.actor.Actor =>

    def act( actorMessage: QMessage ) = {
      // Try keeps exceptions from escaping the actor, and when ack is false the result is dropped,
      // including any failure.
      val t = Try(CancelCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) => {
            sender ! output
          }
          case Failure(e) => {
            // Wrapping the error in Status.Failure makes an ask-pattern future on the caller's
            // side fail with that exception.
            sender ! akka.actor.Status.Failure(e)
          }
        }
      }
    }

    def actInFuture( actorMessage: QMessage ) = {
      val future = Future(CancelCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // sender is captured now because it changes with the next message, while onComplete runs
      // later on another thread.
      val recipient = sender

      if (actorMessage.ack) {
        future onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e)      =>
            recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }

  //
  // Command signature types
  //
  case class Input (
                     taskId: smile.Id,
                     reason: Option[String] = None,
                     whoDidIt: Option[String] = None
                   ) extends CommandInput {
    /**
     * Uses the implicit Writes from the companion object, whose Json.obj result is a JsObject, so
     * the cast holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString =
      // Each field is wrapped in Option, so a null field prints as name=null instead of throwing.
      s"""CancelCommand.Input(${Option(taskId).fold("taskId=null")(x=> s"taskId=${x.toString}")},${Option(reason).fold("reason=null")(x=> s"reason=${x.toString}")},${Option(whoDidIt).fold("whoDidIt=null")(x=> s"whoDidIt=${x.toString}")})"""
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "reason" -> Json.toJson(me.reason),
        "whoDidIt" -> Json.toJson(me.whoDidIt)
      )
    }
  }
  case class Output (
                    ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString =
      s"""Output()"""
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  //
  // Event Raised
  //
  class EventRaised( val requested: com.quamevex.valeystream.stream.TaskCancelRequested )( val tagging: Tagging = new Tagging() ) extends CommandEventRaised {
    /**
     * copy keeps this event's tagging, so withTagging is the only way to replace it.
     */
    def copy(
              requested: com.quamevex.valeystream.stream.TaskCancelRequested = this.requested
            ) = new EventRaised(
      requested
    )(tagging)
    def withTagging(tag:Tagging) = new EventRaised(requested)(tag)

    val eventList = List(requested)
  }
  object EventRaised {
    def apply(
               requested: com.quamevex.valeystream.stream.TaskCancelRequested
             ): EventRaised =
      new EventRaised(
        requested
      )( )
  }

  //
  // Pre: Precondition
  // all computations lazy and cached
  // defines also precondition checking
  //
  case class Pre( input: Input, domainLogicRef: DomainLogicRef ) extends CommandPre {
    def forceCompute(): Unit = {
    }
    /**
     * Lazy, so the task-domain lookup runs at most once per Pre and only when it is first read.
     */
    lazy val taskIdExists: Boolean = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    def clist: List[Constraint] =
 List(
   new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists _, Nil),
 )
    // require checks every constraint once and caches the result, while failFirst calls the
    // fail-first checker again on each call.
    lazy val require = smile.common.ConstraintsChecker.checkConstraints(clist)
    def failFirst() = smile.common.ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  //
  // Post: Postcondition
  // all compuations lazy and cached
  // defines also postcondition checking
  //
  class Post(
              input: Input,
              domainLogicRef: DomainLogicRef,
              pre: Pre,
              output: Output,
              eventRaised: EventRaised
            ) extends CommandPost {
    /**
     * No postconditions are defined, so this check runs over an empty list.
     */
    lazy val require = smile.common.ConstraintsChecker.checkConstraints(
      List(
      )
    )
  }

}
