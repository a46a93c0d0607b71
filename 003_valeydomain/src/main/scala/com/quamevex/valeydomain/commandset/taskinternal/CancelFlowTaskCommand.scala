/*
 * Defines the command that cancels a flow task: its input record, an empty output, four event
 * variants that each wrap stream events with a tagging, pre and post checks, and actor helpers
 * that run it. An actor mixing in ActorFragment receives a QMessage and passes its Input and the
 * command set's DomainLogicRef to the inherited executeAllTheWay. It answers the sender only when
 * ack is set. prod delegates the decision to TaskInternalCommandSetCode.cancelFlowTask, which
 * returns one EventRaised variant. It pairs that event with an empty Output.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import scala.concurrent.Future

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeydomain.commandset.taskinternal.CancelFlowTaskCommand.EventRaised.Apply
import com.quamevex.valeydomain.commandset.taskinternal.CancelFlowTaskCommand.EventRaised.Cancelled
import com.quamevex.valeydomain.commandset.taskinternal.CancelFlowTaskCommand.EventRaised.ChildCancelled
import com.quamevex.valeydomain.commandset.taskinternal.CancelFlowTaskCommand.EventRaised.Terminated
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.FlowCancelRequested
import com.quamevex.valeystream.stream.TaskAlreadyTerminated
import com.quamevex.valeystream.stream.TaskCancelled
import com.quamevex.valeystream.stream.TaskPendingCancelled

import akka.actor.Status
import play.api.libs.json._

/**
 * The command's member types are fixed by CancelFlowTaskCommandTypes, so the Input, Output,
 * EventRaised, Pre and Post defined here are what the Command machinery handles.
 */
object CancelFlowTaskCommand extends Command[CancelFlowTaskCommandTypes] {

   /**
    * Aliases the package-level DomainLogicRef, the same type CancelFlowTaskCommandTypes binds.
    */
   type DomainLogicRef =
      com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef

   /**
    * Actor message carrying the input and the command set whose domainLogicRef is used. When ack
    * is false, neither the output nor a failure is sent back.
    */
   case class QMessage(
      commandSet: TaskInternalCommandSet,
      input: Input,
      ack: Boolean
   ) extends CommandQMessage

   /**
    * sourceId comes after two defaulted fields and has no default itself. A caller that omits
    * reason or whoDidIt must therefore pass sourceId by name.
    */
   case class Input(
      taskId: Id,
      down: Boolean,
      reason: Option[String] = None,
      whoDidIt: Option[String] = None,
      sourceId: Id
   ) extends CommandInput {
      /**
       * Goes through the implicit jsonWrites in the companion object; the cast holds because that
       * writer builds a JsObject.
       */
      def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
      /**
       * Each reference field is null-checked on its own, so a partly built Input still prints, for
       * example "taskId=null" instead of throwing.
       */
      override def toString(): String = {
         "CancelFlowTaskCommand.Input(" +
            (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
            ("down=" + down.toString) + "," +
            (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
            (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + "," +
            (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) +
         ")"
      }
   }

   object Input {
      /**
       * Every one of the five keys is written with Json.obj, including reason and whoDidIt when
       * they are None.
       */
      implicit val jsonWrites = new Writes[Input] {
         def writes(me: Input): JsObject = Json.obj(
            "taskId" -> Json.toJson(me.taskId),
            "down" -> Json.toJson(me.down),
            "reason" -> Json.toJson(me.reason),
            "whoDidIt" -> Json.toJson(me.whoDidIt),
            "sourceId" -> Json.toJson(me.sourceId)
         )
      }
   }

   /**
    * The self-type restricts mixing to Akka actors, which gives act and actInFuture access to
    * sender().
    */
   trait ActorFragment {
      this: akka.actor.Actor =>

      def act(
         actorMessage: QMessage
      ): Unit = {
         // Try turns any exception from the command into a value. A failing command then becomes a
         // Status.Failure reply instead of escaping the actor's receive.
         val t = scala.util.Try {
            executeAllTheWay(
               actorMessage.input,
               actorMessage.commandSet.domainLogicRef
            )
         }
         if (actorMessage.ack) {
            t match {
               case scala.util.Success(output) =>
                  sender() ! output

               case scala.util.Failure(e) =>
                  sender() ! Status.Failure(e)
            }
         }
      }

      /**
       * Runs the command on the global execution context so the actor can take its next message
       * before this one finishes.
       */
      def actInFuture(
         actorMessage: QMessage
      ): Unit = {
         import scala.concurrent.ExecutionContext.Implicits.global
         val future = Future(
            executeAllTheWay(
               actorMessage.input,
               actorMessage.commandSet.domainLogicRef
            )
         )
         // sender() reads the actor's current message, which may already be a different one when
         // onComplete fires. Capturing it before the future completes keeps the reply going to the
         // original asker.
         val recipient = sender() // this needs to be here for the next line
         if (actorMessage.ack) {
            future onComplete {
               case scala.util.Success(output) =>
                  recipient ! output

               case scala.util.Failure(e) =>
                  recipient ! Status.Failure(e)
            }
         }
      }
   }

   /**
    * Precondition stage built by createPre; clist lists no constraints, so there is nothing for
    * require or failFirst to check.
    */
   case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef
   )
   extends CommandPre {

      def forceCompute(): Unit =
         { }

      // Put constraints on Input
      def clist: List[Constraint] =
         List[Constraint]()

      /**
       * Lazy, so the constraint check runs once, on first access, and its result is reused.
       */
      lazy val require: Map[String, String] =
         ConstraintsChecker.checkConstraints(clist)

      def failFirst(): Option[String] =
         ConstraintsChecker.checkConstraintsFailFirst(clist)
   }

   /**
    * The command returns no data; toJson yields an empty JSON object.
    */
   case class Output(
   ) extends CommandOutput {
      def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
      override def toString(): String = {
         "Output(" +
         ")"
      }
   }

   object Output {
      implicit val jsonWrites = new Writes[Output] {
         def writes(me: Output): JsObject = Json.obj(
         )
      }
   }

   /**
    * Each as* helper wraps the cast in Try, so asking for the wrong variant gives None instead of
    * a ClassCastException. For example, an event built by cancelled(x) returns None from asApply
    * and Some from asCancelled.
    */
   trait EventRaised extends CommandEventRaised {
      def asApply: Option[Apply] = {
         scala.util.Try{this.asInstanceOf[Apply]} toOption
      }
      def asCancelled: Option[Cancelled] = {
         scala.util.Try{this.asInstanceOf[Cancelled]} toOption
      }
      def asChildCancelled: Option[ChildCancelled] = {
         scala.util.Try{this.asInstanceOf[ChildCancelled]} toOption
      }
      def asTerminated: Option[Terminated] = {
         scala.util.Try{this.asInstanceOf[Terminated]} toOption
      }
   }

   object EventRaised {
      /**
       * tagging sits in a second parameter list and so stays outside copy's parameters. copy keeps
       * the current tagging and withTagging is the only way to replace it.
       */
      class Apply(
         val pending: TaskPendingCancelled,
         val childFlowCancelRequest: FlowCancelRequested
      )(
         val tagging: Tagging = new Tagging()
      ) extends EventRaised {
         /**
          * Events are listed pending first, then the child flow cancel request.
          */
         val eventList = List(
            pending,
            childFlowCancelRequest
         )
         def copy(
            pending: TaskPendingCancelled = this.pending,
            childFlowCancelRequest: FlowCancelRequested = this.childFlowCancelRequest
         ): Apply = new Apply(pending, childFlowCancelRequest)(tagging)
         def withTagging(tag: Tagging): Apply = new Apply(pending, childFlowCancelRequest)(tag)
      }
      /**
       * Single-event variant wrapping a TaskCancelled.
       */
      class Cancelled(
         val cancelled: TaskCancelled
      )(
         val tagging: Tagging = new Tagging()
      ) extends EventRaised {
         val eventList = List(
            cancelled
         )
         def copy(
            cancelled: TaskCancelled = this.cancelled
         ): Cancelled = new Cancelled(cancelled)(tagging)
         def withTagging(tag: Tagging): Cancelled = new Cancelled(cancelled)(tag)
      }
      /**
       * Single-event variant wrapping a ChildTaskCancelled.
       */
      class ChildCancelled(
         val cancelled: ChildTaskCancelled
      )(
         val tagging: Tagging = new Tagging()
      ) extends EventRaised {
         val eventList = List(
            cancelled
         )
         def copy(
            cancelled: ChildTaskCancelled = this.cancelled
         ): ChildCancelled = new ChildCancelled(cancelled)(tagging)
         def withTagging(tag: Tagging): ChildCancelled = new ChildCancelled(cancelled)(tag)
      }
      /**
       * Single-event variant wrapping a TaskAlreadyTerminated.
       */
      class Terminated(
         val terminated: TaskAlreadyTerminated
      )(
         val tagging: Tagging = new Tagging()
      ) extends EventRaised {
         val eventList = List(
            terminated
         )
         def copy(
            terminated: TaskAlreadyTerminated = this.terminated
         ): Terminated = new Terminated(terminated)(tagging)
         def withTagging(tag: Tagging): Terminated = new Terminated(terminated)(tag)
      }

      // New Apply with default tagging
      def apply(
         pending: TaskPendingCancelled,
         childFlowCancelRequest: FlowCancelRequested
      ) = new Apply(pending, childFlowCancelRequest)()

      // New Cancelled with default tagging
      def cancelled(
         cancelled: TaskCancelled
      ) = new Cancelled(cancelled)()

      // New ChildCancelled with default tagging
      def childCancelled(
         cancelled: ChildTaskCancelled
      ) = new ChildCancelled(cancelled)()

      // New Terminated with default tagging
      def terminated(
         terminated: TaskAlreadyTerminated
      ) = new Terminated(terminated)()
   }

   /**
    * Post-condition stage built by createPost; its output constraint list is empty.
    */
   class Post(
      input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
   )
   extends CommandPost {

      // Put constraints on Output
      lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(
         List[Constraint](
         )
      )
   }

   val fqName = "ValeyDomain::TaskInternal.cancelFlowTask"

   /**
    * Lazy and wrapped in Try, so the lookup is made once, on first access, and a failed lookup is
    * kept as a Failure instead of throwing.
    */
   lazy val streamHandler: scala.util.Try[DomainStreamHandler] =
      scala.util.Try{Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}

   /**
    * Always Some, pointing at ValeyStreamWriter.
    */
   lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

   /**
    * A fresh TaskInternalCommandSetCode is built on each call, and cancelFlowTask(pre) chooses the
    * event variant. The Output is always empty.
    */
   def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = (
      new TaskInternalCommandSetCode(domainLogicRef)
                .cancelFlowTask(pre),
      Output()
   )

   /**
    * Identity adapter that types a Pre-based event function.
    */
   def pre(f: (Pre) => EventRaised): (Pre) => EventRaised = f
   /**
    * Lifts a function that needs only the Input into one taking Pre by reading pre.input.
    */
   def apply(f: (Input) => EventRaised): (Pre) => EventRaised = {
      pre => f(pre.input)
   }

   /**
    * Obtains the DomainLogicRef from Smile.grab instead of constructing it here.
    */
   def createDomainLogicRef =
      Smile.grab[DomainLogicRef]()

   def createPre(
      input: Input,
      domainLogicRef: DomainLogicRef
   ): Pre =
      Pre(input, domainLogicRef)

   /**
    * Post's input is taken from pre.input, so it always matches the input the Pre stage saw.
    */
   def createPost(
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
   ): Post = new Post(
      input = pre.input,
      domainLogicRef = domainLogicRef,
      pre = pre,
      output = output,
      eventRaised = eventRaised
   )
}
