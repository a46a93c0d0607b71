/*
 * Defines the endTask command as a set of nested types: an Input carrying one task id, a Pre and a
 * Post whose constraint lists are empty, an empty Output, and an EventRaised wrapping a single
 * TaskEnded event. prod passes the Pre to TaskInternalCommandSetCode.endTask to get the event and
 * pairs it with a fresh Output. ActorFragment lets an actor run the command through
 * executeAllTheWay, either inline or in a Future, and replies to the sender only when ack is set.
 * EndTaskCommandTypes binds the framework's abstract type members to these nested classes.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.Smile
import com.iteration3.smile._

import play.api.libs.json._


import akka.actor.Status

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.Failure 
import scala.util.Success 
import scala.util.Try

import com.quamevex.valeystream.stream.TaskEnded
import com.quamevex.valeystream.ValeyStreamWriter

import com.iteration3.smile.common._

import com.iteration3.smile.domain.command._

import com.iteration3.smile.stream.{Tagging, StreamWriter}

object EndTaskCommand extends Command[EndTaskCommandTypes] {

    type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
    val fqName = "ValeyDomain::TaskInternal.endTask"

    /**
     * Lazy and wrapped in Try, so a failed lookup becomes a Failure on first access instead of
     * throwing while the object is initialised.
     */
    lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
    lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

    //--------------------------------------

    case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage
    trait ActorFragment { this: akka.actor.Actor =>
        def act(actorMessage: QMessage): Unit = {
            // Try catches any exception from the run. When ack is false, both the result and any
            // failure are dropped without a reply.
            val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            if (actorMessage.ack) t match {
                case Success(output) => sender() ! output
                // Replying with Status.Failure makes an ask-pattern caller's Future fail with e,
                // rather than complete with the exception as a value.
                case Failure(e)      => sender() ! Status.Failure(e)
            }
        }
        def actInFuture(actorMessage: QMessage): Unit = {
            // Runs on the global execution context imported above, not on the actor's dispatcher.
            val future = Future { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
            // sender() is read here, on the actor's thread, because by the time onComplete fires
            // the actor may be handling another message and sender() would name a different actor.
            val recipient = sender()
            if (actorMessage.ack) future onComplete {
                case Success(output) => recipient ! output
                case Failure(e)      => recipient ! Status.Failure(e)
            }
        }
    }

    //--------------------------------------
    //
    //      I N P U T  
    // 
    //--------------------------------------

    case class Input(
                    taskId: Id
                    )
    extends CommandInput {

        /**
         * The cast holds because jsonWrites always builds its value with Json.obj, which is a
         * JsObject.
         */
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        /**
         * The null check keeps toString from throwing when taskId is null.
         */
        override def toString: String = {
            "EndTaskCommand.Input(" +
            ( if (taskId==null) "taskId=null" else "taskId=" + taskId.toString) +
            ")"
        }
    }


    object Input { implicit val jsonWrites = new Writes[Input] { def writes(me: Input): JsObject = Json.obj(
        "taskId" -> me.taskId
    )}}

    //--------------------------------------
    //
    //      P R E
    //
    //--------------------------------------

    case class Pre(
                    val input: Input
                    , domainLogicRef: DomainLogicRef
                    ) extends CommandPre {
        def forceCompute(): Unit = {

        }

        /**
         * The list is empty, so no constraint is checked before the command runs.
         */
        def clist: List[Constraint] = {
            List()
        }

        /**
         * Lazy, so the checker runs at most once per Pre. failFirst runs it again on every call.
         */
        lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
        def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)

    }

    //---------------------------------------
    //
    //      O U T P U T
    //
    //---------------------------------------

    case class Output(
    )
    extends CommandOutput {

        /**
         * With no fields, the writer yields an empty JSON object, {}.
         */
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        override def toString: String = {
            "Output(" +
            ")"
        }
    }

    object Output { implicit val jsonWrites = new Writes[Output] { def writes(me: Output): JsObject = Json.obj(
    )}}

    //-----------------------------------------
    //
    //      E V E N T   R A I S E D
    //
    //-----------------------------------------

    object EventRaised {
        def apply(
                 ended: TaskEnded
                     ): EventRaised = {

            // The empty second argument list takes the default, so each EventRaised built through
            // apply gets a new Tagging.
            new EventRaised(
                ended
            )()
        }
    }

    class EventRaised (
                      val ended: TaskEnded
                      )(
                      val tagging: Tagging = new Tagging()
                      ) extends CommandEventRaised {

        /**
         * Always holds exactly one event, the TaskEnded passed in.
         */
        val eventList: List[TaskEnded] = List(
        ended
        )

        /**
         * Unlike apply, copy keeps this instance's tagging.
         */
        def copy(
                ended: TaskEnded = this.ended
                    ): EventRaised = {

            new EventRaised(
                ended
            )(tagging)
        }

        /* this will create a different instance of this class */
        def withTagging(tag: Tagging): EventRaised = {
            new EventRaised(
                ended
            )(tag)
        }
    }

    //--------------------------------------
    //
    //      P O S T
    //
    //--------------------------------------


    class Post (
                                    input: Input
                                    , domainLogicRef: DomainLogicRef
                                    , pre: Pre
                                    , output: Output
                                    , eventRaised: EventRaised
                                    ) extends CommandPost
    {
        /**
         * The constraint list is built inside this lazy val, so it is empty and is checked once,
         * on first access.
         */
        lazy val require: Map[String, String] = {
            def clist: List[Constraint] = {
                List()
            }
            ConstraintsChecker.checkConstraints(clist)
        }
    }

    //--------------------------------------
    //
    //      C O D E
    //
    //--------------------------------------

    def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = (new TaskInternalCommandSetCode(domainLogicRef).`endTask`(pre), new Output())

    //--------------------------------------
    //
    //      P U B L I C   A P I
    //
    //--------------------------------------

    def pre(f: Pre => EventRaised): Pre => EventRaised = f
    /**
     * Adapts a function of Input to the Pre-based form by reading pre.input. The pre method above
     * passes its function through unchanged.
     */
    def apply(f: Input => EventRaised): Pre => EventRaised = (pre: Pre) => f(pre.input)

    /**
     * Looks up a fresh reference through Smile.grab on every call, with no caching here.
     */
    def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
    def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
    /**
     * The Post's input is taken from pre.input, so it always matches the input the Pre was built
     * with.
     */
    def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post =
        new Post(pre.input, domainLogicRef, pre, output, eventRaised)
}

/**
 * Points the framework's abstract type members at the nested classes of EndTaskCommand and the
 * package's DomainLogicRef.
 */
trait EndTaskCommandTypes extends CommandTypes {
 type Input = com.quamevex.valeydomain.commandset.taskinternal.EndTaskCommand.Input
 type Output = com.quamevex.valeydomain.commandset.taskinternal.EndTaskCommand.Output
 type EventRaised = com.quamevex.valeydomain.commandset.taskinternal.EndTaskCommand.EventRaised
 type DomainLogicRef = com.quamevex.valeydomain.commandset.taskinternal.DomainLogicRef
 type Pre = com.quamevex.valeydomain.commandset.taskinternal.EndTaskCommand.Pre
 type Post = com.quamevex.valeydomain.commandset.taskinternal.EndTaskCommand.Post
}
