/*
 * Defines the scheduleTimeout command, in which an Input of task id, state and time is paired with
 * a domain-logic reference in Pre, whose constraint list is empty. prod passes that Pre to
 * TaskInternalCommandSetCode, which returns the EventRaised carrying a TaskTimeoutScheduled event,
 * and pairs it with an empty Output. createPost builds Post from the same pieces. Actors mix in
 * ActorFragment to run the inherited executeAllTheWay on the actor's thread or in a Future,
 * replying only when the message asks for an ack.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.{Try, Success, Failure}

import akka.actor.Status

// framework
import com.iteration3.Smile
import com.iteration3.smile.{Id, DateTime, IdWrites, DateTimeWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._

object ScheduleTimeoutCommand extends Command[ScheduleTimeoutCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  val fqName = "ValeyDomain::TaskInternal.scheduleTimeout"

  override def prod(pre: Pre, domainLogicRef:DomainLogicRef):(EventRaised, Output) = {
    (new TaskInternalCommandSetCode(domainLogicRef).scheduleTimeout(pre), Output())
  }

  /**
   * Returns f unchanged; it only fixes the function's type as Pre => EventRaised.
   */
  def pre(f: (Pre)=>EventRaised):(Pre)=>EventRaised = f

  /**
   * Adapts a function that needs only the Input so it fits where a Pre function is expected, by
   * passing it p.input.
   */
  def apply(f: (Input)=>EventRaised):(Pre)=>EventRaised = { p => f(p.input) }

  override def createDomainLogicRef = Smile.grab[DomainLogicRef]
  override def createPre(input:Input, domainLogicRef:DomainLogicRef) = { 
    Pre(input, domainLogicRef)
  }
  
  override def createPost(domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  /**
   * Being a lazy Try, the lookup runs on first access, and a failed lookup is kept as a Failure
   * rather than thrown while the object initialises.
   */
  override lazy val streamHandler:Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  override lazy val streamWriter:Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  // ------------------------- Types

  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack:Boolean) extends CommandQMessage

  /* This is included into an Actor to provide the act function */
  trait ActorFragment { this: akka.actor.Actor =>

    def act(actorMessage:QMessage) = {
      // Try catches any exception from the pipeline so it can be sent back as Status.Failure; when
      // ack is false, both the result and any failure are dropped.
      val t = Try(ScheduleTimeoutCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => {
            sender ! Status.Failure(e)
          }
        }
      } 
    }

    def actInFuture(actorMessage:QMessage) = {

      val future = Future {
        ScheduleTimeoutCommand.executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // sender is read here, before onComplete, because the callback runs later on another thread,
      // when the actor's sender may belong to a different message.
      val recipient = sender
      
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => {
            recipient ! output
          }
          case Failure(e) => {
            recipient ! Status.Failure(e)
          }
        }
      }
    }
  }

  case class Input(val taskId:Id, val state:String, val at:DateTime) extends CommandInput {
    /**
     * Each null field prints as, for example, "taskId=null" instead of throwing from toString.
     */
    override def toString() = "ScheduleTimeoutCommand.Input(" + (if (taskId == null) "taskId=null" else  "taskId=" + taskId.toString)+","+(if (state == null) "state=null" else  "state=" + state.toString)+","+(if (at == null) "at=null" else  "at=" + at.toString) + ")"
    def toJson = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
  }
  object Input {
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] { def writes(me: Input) = play.api.libs.json.Json.obj( "taskId" -> me.taskId, "state" -> me.state, "at" -> me.at ) }
  }  

  case class Pre(val input:Input, val domainLogicRef:DomainLogicRef) extends CommandPre {
    def forceCompute():Unit = {
    }

    def clist: List[Constraint] = Nil

    /**
     * With clist empty, require is whatever checkConstraints returns for Nil; being lazy, it is
     * computed once per Pre.
     */
    lazy val require: Map[String, String] = {
      ConstraintsChecker.checkConstraints(clist)
    }

    def failFirst() : Option[String] = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }
  }

  case class Output() extends CommandOutput {
    def toJson = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    override def toString() = "Output()"
  }
  object Output {
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] { def writes(me: Output) = play.api.libs.json.Json.obj(  ) }
  }

  /**
   * tagging sits in a second parameter list with a default, so copy keeps the current tagging
   * while withTagging swaps it; eventList always holds exactly the one scheduled event.
   */
  class EventRaised(val scheduled: com.quamevex.valeystream.stream.TaskTimeoutScheduled)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
      def copy(scheduled: com.quamevex.valeystream.stream.TaskTimeoutScheduled = scheduled) = new EventRaised(scheduled)(tagging)
      def withTagging(tag: Tagging) = new EventRaised(scheduled)(tag)
      val eventList = List(scheduled)
  }
  object EventRaised {
    def apply(scheduled: com.quamevex.valeystream.stream.TaskTimeoutScheduled) = new EventRaised(scheduled)()
  }

  class Post(input:Input, domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require: Map[String, String] = {
      // The post-condition list is empty, just as in Pre.
      def clist = Nil
      ConstraintsChecker.checkConstraints(clist)
    }
  }
}

/**
 * Binds each abstract type of CommandTypes to the matching nested type, so
 * Command[ScheduleTimeoutCommandTypes] can name them.
 */
trait ScheduleTimeoutCommandTypes extends CommandTypes {
  type Input = ScheduleTimeoutCommand.Input
  type Output = ScheduleTimeoutCommand.Output
  type EventRaised = ScheduleTimeoutCommand.EventRaised
  type DomainLogicRef = ScheduleTimeoutCommand.DomainLogicRef
  type Pre = ScheduleTimeoutCommand.Pre
  type Post = ScheduleTimeoutCommand.Post
}
