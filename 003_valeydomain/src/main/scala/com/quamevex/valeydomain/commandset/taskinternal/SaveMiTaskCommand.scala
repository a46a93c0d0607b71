/*
 * Defines a command that saves a task through the domain logic once two preconditions on that task
 * hold. A Pre pairs the Input (a task id) with a DomainLogicRef and lazily queries the task domain
 * for its constraints. prod hands the Pre to TaskInternalCommandSetCode.saveMiTask for the event
 * and always pairs it with an empty Output. The event is either Apply, wrapping TaskOutputSaved,
 * or ReduceEx, wrapping TaskReduceException, and each carries a Tagging. ActorFragment runs the
 * whole command inside an actor, either inline or in a Future, and replies only when the message
 * asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.Smile
import com.iteration3.smile.{ Id, IdWrites }
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._

import com.quamevex.valeystream._

import com.quamevex.valeystream.stream._

import akka.actor.{Actor, Status}
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.{ Try, Success, Failure }

object SaveMiTaskCommand extends Command[SaveMiTaskCommandTypes] {
  val fqName: String = "ValeyDomain::TaskInternal.saveMiTask"

  /**
   * The named lookup is wrapped in Try, so a failed lookup surfaces as a Failure on first access
   * instead of throwing.
   */
  override lazy val streamHandler = Try {
     Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }

  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    new TaskInternalCommandSetCode(domainLogicRef).saveMiTask(pre) -> new Output()
  }

  // Returns the given function unchanged, typed against Pre.
  def pre(f: Pre => EventRaised) = f

  // Lifts a function of the input into a function of the Pre.
  def apply(f: Input => EventRaised): Pre => EventRaised = {
    (preCondition: Pre) => f(preCondition.input)
  }
  
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]()

  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = new Pre(input, domainLogicRef)

  /**
   * The Post takes its input from pre.input, so Pre and Post always see the same Input.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  //*** Input start
  case class Input(taskId: Id) extends CommandInput {
    /**
     * A null taskId is printed as "taskId=null" rather than dereferenced.
     */
    override def toString(): String = {
      "SaveMiTaskCommand.Input(" +
        (if (this.taskId == null) "taskId=null" else "taskId=" + this.taskId.toString) +
      ")"
    }

    /**
     * Uses the companion's implicit jsonWrites; the cast holds because writes builds a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }
  //*** Input end

  //*** Pre start
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute() {
    }

    lazy val canSaveState: Boolean = domainLogicRef.taskDomain.isInStarted(input.taskId)

    /**
     * When the task is not started this yields true, so the child-task query is skipped and only
     * canSaveState reports the failure. For example, a task not yet started gives
     * canSaveState=false and allChildrenDone=true.
     */
    lazy val allChildrenDone: Boolean = if (canSaveState) domainLogicRef.taskDomain.allChildrenTasksTerminated(input.taskId) else true

    /**
     * Each constraint is a thunk over a lazy val, so each domain query runs at most once per Pre,
     * even though this list is rebuilt on every call.
     */
    def clist = List[Constraint](
      new Constraint("canSaveState", "failed:canSaveState", () => canSaveState, Nil),
      new Constraint("allChildrenDone", "failed:allChildrenDone", () => allChildrenDone, Nil)
    )

    lazy val `require`: Map[String, String] = ConstraintsChecker.checkConstraints(clist)

    /**
     * Checks the same constraints as require but is recomputed on each call.
     */
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  }
  //*** Pre end

  //*** Output start
  case class Output() extends CommandOutput {
    override def toString(): String = "Output()"

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }
  //*** Output end

  //*** EventRaised start
  sealed trait EventRaised extends CommandEventRaised {
    /**
     * asInstanceOf throws ClassCastException for the other subclass, which Try turns into None.
     */
    def asApply: Option[EventRaised.Apply] = Try { this.asInstanceOf[EventRaised.Apply] }.toOption
    def asReduceEx: Option[EventRaised.ReduceEx] = Try { this.asInstanceOf[EventRaised.ReduceEx] }.toOption
  }

  object EventRaised {
    /**
     * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
     * replaces it.
     */
    class Apply(val outputSaved: TaskOutputSaved)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(outputSaved: TaskOutputSaved = outputSaved): Apply = new Apply(outputSaved)(tagging)

      def withTagging(tag: Tagging) = new Apply(outputSaved)(tag)

      val eventList = List(outputSaved)
    }

    class ReduceEx(val reduceEx: TaskReduceException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(reduceEx: TaskReduceException = reduceEx): ReduceEx = new ReduceEx(reduceEx)(tagging)

      def withTagging(tag: Tagging) = new ReduceEx(reduceEx)(tag)

      val eventList = List(reduceEx)
    }

    /**
     * These factories give each new event a fresh default Tagging.
     */
    def apply(outputSaved: TaskOutputSaved): Apply = new Apply(outputSaved)()
    def reduceEx(reduceEx: TaskReduceException): ReduceEx = new ReduceEx(reduceEx)()
  }
  //*** EventRaised end

  //*** Post start
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    /**
     * Post declares no constraints, so it checks an empty list.
     */
    lazy val `require`: Map[String, String] = ConstraintsChecker.checkConstraints(List[Constraint]())
  }
  //*** Post end

  //*** QMessage start
  //*** Actor start
  trait ActorFragment { this: Actor =>

    /**
     * Runs on the actor's own thread, and Try captures any exception from executeAllTheWay.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }

      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! Status.Failure(e)
        }
      }
    }

    def actInFuture(actorMessage: QMessage): Unit = {
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      // sender is captured here because the onComplete callback runs later on another thread, when
      // the actor's current sender may have changed.
      val recipient = sender

      // Without ack, both the result and any failure of the future are discarded.
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }
  //*** Actor end

  case class QMessage(commandSet: TaskInternalCommandSet, input: Input, ack: Boolean) extends CommandQMessage
  //*** QMessage end
}
