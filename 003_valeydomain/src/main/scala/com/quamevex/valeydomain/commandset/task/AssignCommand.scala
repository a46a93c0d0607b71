/*
 * Defines the task-assign command: an Input naming a task, the target user and an optional acting
 * user; a Pre whose lazy constraints query the task domain; and an empty Output. prod hands the
 * Pre to TaskCommandSetCode.assign, which yields an EventRaised wrapping one TaskAllocated event.
 * Post adds no checks. ActorFragment runs the inherited executeAllTheWay either on the actor's
 * thread or in a Future, and replies to the sender only when the message asks for an
 * acknowledgement.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.{Actor, Status}
import play.api.libs.json.{JsObject, Json, Writes}
import com.quamevex.valeystream.stream.TaskAllocated
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import scala.util.{Try, Success, Failure}
import scala.concurrent.{Future, ExecutionContext}
import ExecutionContext.Implicits.global

object AssignCommand extends Command[AssignCommandTypes]
{
    val fqName = "ValeyDomain::Task.assign"

    lazy val streamHandler = Try
    {
        Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
    }

    lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

    /**
     * Returns a pair of the event built by assign from the Pre and an empty Output.
     */
    def prod(pre: Pre, domainLogicRef: DomainLogicRef) = 
    {
        (
            new TaskCommandSetCode(domainLogicRef).assign(pre),
            Output()
        )
    }

    case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

    def pre(f: (Pre)=>EventRaised): (Pre)=>EventRaised = f
    /**
     * Composing with pre.input lets a handler that only needs the Input be used where a Pre-based
     * handler is expected.
     */
    def apply(f: (Input)=>EventRaised): (Pre)=>EventRaised = f compose((pre: Pre) => pre.input)

    case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre
    {
        def forceCompute(): Unit = ()

        import domainLogicRef.taskDomain._
        import input._

        lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(taskId)
        /**
         * When the task is missing, this and the next two checks report true, so only the
         * taskIdExists constraint fails and no lookup runs on an unknown id.
         */
        lazy val notSuspended = if (taskIdExists) domainLogicRef.taskDomain.notSuspended(taskId) else true
        lazy val manualOrProcessorTask = if (taskIdExists) (isManualTask(taskId) || isProcessorTask(taskId)) else true
        /**
         * Passes if the task is in any one of the three listed states.
         */
        lazy val state = if (taskIdExists && manualOrProcessorTask) (isInRU(taskId) || isInToBeAllocatedBySuper(taskId) || isInToBePulled(taskId)) else true

        /**
         * The list is rebuilt on each call, but the closures read lazy vals, so each domain query
         * runs at most once per Pre.
         */
        def clist = List[Constraint](
            new Constraint("taskIdExists", "failed:taskIdExists", ()=>taskIdExists),
            new Constraint("notSuspended", "failed:notSuspended", ()=>notSuspended),
            new Constraint("manualOrProcessorTask", "failed:manualOrProcessorTask", ()=>manualOrProcessorTask),
            new Constraint("state", "failed:state", ()=>state)
        )
        lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints(clist)
        /**
         * Stops at the first failing constraint, so the list order decides which failure is
         * reported.
         */
        def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
    }

    case class Input
    (
        taskId: Id,
        toUserName: String,
        whoDidItUserName: Option[String] = None
    ) extends CommandInput
     {
        /**
         * Uses the companion's implicit Writes; the cast holds because writes builds a JSON
         * object.
         */
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
        /**
         * Checks each field for null before calling toString on it.
         */
        override def toString(): String = "AssignCommand.Input(" +
            (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
            (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
            (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
     }
    object Input {implicit val jsonWrites = new Writes[Input] {
        def writes(me: Input): JsObject = Json.obj(
            "taskId" -> Json.toJson(me.taskId),
            "toUserName" -> Json.toJson(me.toUserName),
            "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
        )
    }}

    case class Output() extends CommandOutput
     {
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
        override def toString(): String = "Output()"
     }
    object Output {implicit val jsonWrites = new Writes[Output] {
        def writes(me: Output): JsObject = Json.obj()
    }}

    /**
     * tagging sits in a second parameter list with a fresh Tagging as default; copy keeps the
     * current tagging, while withTagging swaps it and keeps the event.
     */
    class EventRaised(val allocated: TaskAllocated)(val tagging: Tagging = new Tagging()) extends CommandEventRaised
    {
        def copy(allocated: TaskAllocated = allocated) = new EventRaised(allocated)(tagging)
        def withTagging(tag: Tagging) = new EventRaised(allocated)(tag)
        val eventList = List(allocated)
    }
    object EventRaised
    {
        def apply(allocated: TaskAllocated): EventRaised = new EventRaised(allocated)()
    }

    type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

    class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost
    {
            /**
             * The constraint list is empty, so no postcondition can fail.
             */
            lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints( List[Constraint]( ) )
    }

    def createDomainLogicRef = Smile.grab[DomainLogicRef]
    def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
    def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

    trait ActorFragment
    {
        self: Actor =>
        def act(actorMessage: QMessage): Unit = 
        {
            // Any exception from the run is captured here; when ack is false, both the result and
            // the failure are dropped.
            val t = Try (executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            if (actorMessage.ack)
            {
                t match
                {
                    case Success(output) => sender ! output
                    // Replying with Status.Failure lets an ask-style caller see the error as a
                    // failed future.
                    case Failure(e) => sender ! Status.Failure(e)
                }
            }
        }
        def actInFuture(actorMessage: QMessage): Unit = 
        {
            val future = Future (executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
            // sender() must be read here, before the Future completes, because it changes once the
            // actor moves on to another message.
            val recipient = sender()
            if (actorMessage.ack)
            {
                future onComplete {case Success(output) => recipient ! output case Failure(e) => recipient ! Status.Failure(e)}
            }
        }
    }
}

/**
 * Binds the generic command type members to this command's concrete classes.
 */
trait AssignCommandTypes extends CommandTypes
{
    type Input = AssignCommand.Input
    type Output = AssignCommand.Output
    type EventRaised = AssignCommand.EventRaised
    type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
    type Pre = AssignCommand.Pre
    type Post = AssignCommand.Post
}
