/*
 * Defines a command that saves a flow task's output for a given task id, as an empty-bodied
 * input/output pair, two raisable event kinds and precondition and postcondition holders. prod is
 * the core step: it hands the Pre to TaskInternalCommandSetCode.saveFlowTask and pairs the
 * resulting event with an empty Output. ActorFragment lets an Akka actor run the command through
 * executeAllTheWay, either inline or in a Future, and reply to the sender only when the message
 * asks for an acknowledgement. SaveFlowTaskCommandTypes binds the abstract types of CommandTypes
 * to these nested classes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.quamevex.valeydomain.commandset.taskinternal.TaskInternalCommandSet
import play.api.libs.json._
import com.iteration3._
import smile._
import smile.common._
import smile.stream._
import smile.domain.command._
import scala.util._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

object SaveFlowTaskCommand  extends Command [SaveFlowTaskCommandTypes]   {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

  val fqName = "ValeyDomain::TaskInternal.saveFlowTask"

  /**
   * Wrapped in Try so a failed named lookup becomes a Failure value instead of an exception thrown
   * on first access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try (Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some (ValeyStreamWriter)

  case class QMessage (commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage

    case class Input(
    taskId: Id    ) extends CommandInput {
    import Input.{jsonWrites => iw}
    def toJson: JsObject = Json.toJson(this)(iw).asInstanceOf[JsObject]
    /**
     * A null taskId is printed as "taskId=null" rather than calling toString on it, which would
     * throw.
     */
    override def toString(): String = s"SaveFlowTaskCommand.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"})"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] { def writes(me:Input) = Json.obj(
      "taskId" -> Json.toJson(me.taskId))
    }
  }

  /**
   * A new TaskInternalCommandSetCode is built on each call, and the Output is always empty since
   * the command returns no data.
   */
  def prod (pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskInternalCommandSetCode(domainLogicRef).saveFlowTask (pre) -> Output()

    trait EventRaised extends CommandEventRaised {
    // The cast runs inside Try, so an instance of the other event class yields None instead of a
    // ClassCastException.
    def asApply: Option[EventRaised.Apply] = Try (this.asInstanceOf[EventRaised.Apply]).toOption
    def asReduceEx: Option[EventRaised.ReduceEx] = Try (this.asInstanceOf[EventRaised.ReduceEx]).toOption
  }
  object EventRaised {
    class Apply (
        val outputSaved: TaskOutputSaved

    ) (val tagging: Tagging = Tagging()) extends EventRaised {
      /**
       * copy carries the existing tagging over, while withTagging keeps the event and swaps only
       * the tagging.
       */
      def copy (
          outputSaved: TaskOutputSaved = outputSaved

      ): Apply = new Apply (
          outputSaved

      ) (tagging)
      def withTagging (tag: Tagging): Apply = new Apply (
          outputSaved

    ) (tag)
    /**
     * Exactly one event is listed, the saved output this instance wraps.
     */
    val eventList = List (
        outputSaved

    )
    }

    class ReduceEx (
        val reduceEx: TaskReduceException

    ) (val tagging: Tagging = Tagging()) extends EventRaised {
      def copy (
          reduceEx: TaskReduceException = reduceEx

      ): ReduceEx = new ReduceEx (
          reduceEx

      ) (tagging)
      def withTagging (tag: Tagging): ReduceEx = new ReduceEx (
          reduceEx

    ) (tag)
    val eventList = List (
        reduceEx

    )
    }

    /**
     * Both factories use the default Tagging(); call withTagging afterwards to set one.
     */
    def apply (outputSaved: TaskOutputSaved): Apply = new Apply (outputSaved) ()
    def reduceEx (reduceEx: TaskReduceException):  ReduceEx =  new ReduceEx (reduceEx) ()
  }
case class Output(
    ) extends CommandOutput { 
    import Output.{jsonWrites => iw}
    def toJson: JsObject = Json.toJson(this)(iw).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] { def writes(me:Output) = Json.obj(
      )
    }
  }

  def pre (f: Pre => EventRaised): Pre => EventRaised = f
  /**
   * Adapts a handler that only needs the input by pulling pre.input out of the Pre.
   */
  def apply (f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)

  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  def createPre (input: Input, domainLogicRef: DomainLogicRef): Pre = Pre (input, domainLogicRef)

  def createPost (domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
    new Post (pre.input, domainLogicRef, pre, output, eventRaised)

  case class Pre (
      input: Input,      domainLogicRef: DomainLogicRef
    ) extends CommandPre {
    
    def forceCompute(): Unit = {
    }

    /**
     * No constraints are listed, so require and failFirst both check an empty list.
     */
    def clist: List[Constraint] = List (
    )
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }

  class Post (
      input: Input,  domainLogicRef: DomainLogicRef,  
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
    ) extends CommandPost {
    
    /**
     * The postcondition check is also given an empty constraint list.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(List (
      ))
  }

  
  trait ActorFragment {
    this: akka.actor.Actor =>
    def act (actorMessage: QMessage): Unit =  {
      // Catching the failure here lets it be returned to the sender as a Status.Failure rather
      // than escaping act.
      val t = Try {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // When ack is false, the result and any failure are dropped without a reply.
      if (actorMessage.ack == true) {
        t match {
          case Success (e) =>
            sender ! e
          case Failure (f) =>
            sender ! akka.actor.Status.Failure (f)
        }
      }
    }
    def actInFuture (actorMessage: QMessage): Unit =  {
      import scala.concurrent.ExecutionContext.Implicits.global
      // Runs on the global ExecutionContext, so the command executes off the actor's own thread
      // and act returns at once.
      val f = scala.concurrent.Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // capture the sender now, it is no longer valid when the future completes
      val recipient = sender
      if (actorMessage.ack == true) {
        // The reply is sent to the captured recipient once the future completes, whether it
        // succeeded or failed.
        f onComplete {
          case Success (e) =>
            recipient ! e
          case Failure (f) =>
            recipient ! akka.actor.Status.Failure (f)
        }
      }
    }
  }

}

/**
 * Ties the generic command machinery to this command's concrete classes by type alias.
 */
trait  SaveFlowTaskCommandTypes extends CommandTypes {
  type Input = SaveFlowTaskCommand.Input
  type Output = SaveFlowTaskCommand.Output
  type EventRaised = SaveFlowTaskCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
  type Pre = SaveFlowTaskCommand.Pre
  type Post = SaveFlowTaskCommand.Post
  }
