/*
 * Defines the command that cancels a task: its input record, an empty output, four event variants,
 * the pre- and post-execution checks, and an actor mixin that runs it. The actual decision is made
 * in prod, which hands the Pre to TaskInternalCommandSetCode.cancelMiTask and pairs the chosen
 * EventRaised with an empty Output. The createDomainLogicRef, createPre and createPost factories
 * build the objects passed along by the framework's executeAllTheWay. Pre and Post both declare
 * empty constraint lists, so their require maps are whatever checkConstraints returns for no
 * constraints.
 */
package com.quamevex.valeydomain.commandset.taskinternal

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.stream.{
  Tagging,
  StreamWriter
}
import com.quamevex.valeystream.stream.{
  TaskCancelled,
  TaskPendingCancelled,
  ChildTaskCancelled,
  TaskCancelRequested,
  TaskAlreadyTerminated
}
import com.quamevex.valeydomain.commandset.taskinternal.{DomainLogicRef => BaseDomainLogicRef}
import play.api.libs.json.{
  Json,
  JsObject,
  Writes
}
import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.domain.command.{
  Command,
  CommandInput,
  CommandOutput,
  CommandEventRaised,
  DomainStreamHandler,
  CommandTypes,
  CommandPre,
  CommandPost,
  CommandQMessage
}
import akka.actor.Status
import scala.concurrent.Future
import scala.util.{
  Try,
  Success,
  Failure
}

object CancelMiTaskCommand extends Command[CancelMiTaskCommandTypes] {
  import ConstraintsChecker._

  type DomainLogicRef = BaseDomainLogicRef

  val fqName: String = "ValeyDomain::TaskInternal.cancelMiTask"

  /**
   * The lookup is wrapped in Try and made lazy. It runs only on first access, and a failed lookup
   * is kept as a Failure instead of throwing while the object initialises.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * A new TaskInternalCommandSetCode is built on each call around the given domain logic ref. The
   * Output is always empty, so all of the result lives in the EventRaised.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskInternalCommandSetCode(domainLogicRef).cancelMiTask(pre) -> Output()

  /**
   * Identity: returns f unchanged.
   */
  def pre(f: Pre => EventRaised): Pre => EventRaised = f
  
  /**
   * Adapts logic that needs only the input by passing pre.input. domainLogicRef is ignored along
   * this path.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = (pre: Pre) => {
    f(pre.input)
  }  

  /**
   * reason and whoDidIt default to None. taskId and sourceId have no defaults and must be given.
   */
  case class Input(val taskId: Id, val down: Boolean, val reason: Option[String] = None, val whoDidIt: Option[String] = None, val sourceId: Id) extends CommandInput {
    def toJson: JsObject = {
      // Resolves the implicit jsonWrites in the companion. The cast holds because that writer
      // builds a JsObject.
      return Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * Each reference field is checked for null before toString is called on it, so a null taskId
     * prints "taskId=null" instead of throwing. down is a Boolean, which cannot be null, so it
     * gets no check.
     */
    override def toString(): String =
      "CancelMiTaskCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        ("down=" + down.toString) + "," +
        (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
        (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + "," +
        (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) +
        ")"
  }
  
  object Input {
    /**
     * The refined type exposes writes as returning JsObject, which the toJson casts depend on.
     */
    implicit val jsonWrites: Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> me.taskId, 
          "down" -> me.down, 
          "reason" -> me.reason, 
          "whoDidIt" -> me.whoDidIt, 
          "sourceId" -> me.sourceId
        )
      }
    }
  }  

  case class Output() extends CommandOutput {
    def toJson: JsObject = {
      return Json.toJson(this).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }
  
  object Output {
    implicit val jsonWrites: Writes[Output] { def writes(me: Output): JsObject } = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj(
        )
      }
    }
  }  

  trait EventRaised extends CommandEventRaised {
    
    /**
     * Each accessor casts inside Try, so a wrong subtype yields None instead of a
     * ClassCastException. For example, calling asApply on a Cancelled returns None, while
     * asCancelled returns Some.
     */
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    
    def asCancelled: Option[EventRaised.Cancelled] = Try(this.asInstanceOf[EventRaised.Cancelled]).toOption
    
    def asChildCancelled: Option[EventRaised.ChildCancelled] = Try(this.asInstanceOf[EventRaised.ChildCancelled]).toOption
    
    def asTerminated: Option[EventRaised.Terminated] = Try(this.asInstanceOf[EventRaised.Terminated]).toOption
  }
  
  object EventRaised {
    /**
     * Factory methods attach a fresh Tagging. Use withTagging to supply an existing one.
     */
    def apply(pending: TaskPendingCancelled, childCancelRequestList: List[TaskCancelRequested] = List.empty): Apply = new Apply(pending, childCancelRequestList)()
    class Apply(val pending: TaskPendingCancelled, val childCancelRequestList: List[TaskCancelRequested] = List.empty)(val tagging: Tagging = new Tagging()) extends EventRaised {
      /**
       * copy keeps this instance's tagging, while withTagging replaces only the tagging and keeps
       * the payload.
       */
      def copy(pending: TaskPendingCancelled = this.pending, childCancelRequestList: List[TaskCancelRequested] = this.childCancelRequestList): Apply = new Apply(pending, childCancelRequestList)(tagging)

      def withTagging(tag: Tagging): Apply = new Apply(pending, childCancelRequestList)(tag)
      
      val eventList: List[Serializable with Product] = pending :: childCancelRequestList :: Nil
    }
    
    def cancelled(cancelled: TaskCancelled): Cancelled = new Cancelled(cancelled)()
    class Cancelled(val cancelled: TaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: TaskCancelled = this.cancelled): Cancelled = new Cancelled(cancelled)(tagging)

      def withTagging(tag: Tagging): Cancelled = new Cancelled(cancelled)(tag)
      
      val eventList: List[TaskCancelled] = cancelled :: Nil
    }
    
    def childCancelled(cancelled: ChildTaskCancelled): ChildCancelled = new ChildCancelled(cancelled)()
    class ChildCancelled(val cancelled: ChildTaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: ChildTaskCancelled = this.cancelled): ChildCancelled = new ChildCancelled(cancelled)(tagging)

      def withTagging(tag: Tagging): ChildCancelled = new ChildCancelled(cancelled)(tag)
      
      val eventList: List[ChildTaskCancelled] = cancelled :: Nil
    }
    
    def terminated(terminated: TaskAlreadyTerminated): Terminated = new Terminated(terminated)()
    class Terminated(val terminated: TaskAlreadyTerminated)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(terminated: TaskAlreadyTerminated = this.terminated): Terminated = new Terminated(terminated)(tagging)

      def withTagging(tag: Tagging): Terminated = new Terminated(terminated)(tag)
      
      val eventList: List[TaskAlreadyTerminated] = terminated :: Nil
    }
  }  

  /**
   * A new lookup through Smile.grab on every call; no instance is cached here.
   */
  def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  
  /**
   * Post receives both pre.input and the Pre itself, together with the output and event from prod.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  
  case class Pre(val input: Input, val domainLogicRef: DomainLogicRef) extends CommandPre {
    def forceCompute(): Unit = {}
    
    def clist: List[Constraint] = List()
    
    /**
     * Lazy, so the constraints are checked once, on first access. failFirst re-runs its check on
     * every call.
     */
    lazy val require: Map[String, String] = checkConstraints(clist)
    
    def failFirst(): Option[String] = checkConstraintsFailFirst(clist)
    
  }
  
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    
    lazy val require: Map[String, String] = {
      def clist: List[Constraint] = List()
      checkConstraints(clist)
    }
  }

  /**
   * ack decides whether the actor replies at all; when it is false, results and failures are both
   * dropped.
   */
  case class QMessage(val commandSet: TaskInternalCommandSet, val input: Input, val ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: akka.actor.Actor =>
    
    /**
     * Runs synchronously on the actor's thread. Try turns a non-fatal exception into a
     * Status.Failure reply instead of letting it escape the actor.
     */
    def act(actorMessage: QMessage): Unit = {
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
  
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender ! output
          case Failure(e) => sender ! Status.Failure(e)
        }
      }
    }
    
    /**
     * Runs the command on the global execution context, so the actor can take its next message
     * before this one finishes. Replies are still sent only when ack is true.
     */
    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
  
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
  
      // capture the sender now, it is no longer valid when the future completes
      val recipient = sender
  
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }
    }
  }
}  

/**
 * Binds CommandTypes' abstract type members to this object's classes, which lets
 * Command[CancelMiTaskCommandTypes] resolve Input, Pre, Post and the rest.
 */
trait CancelMiTaskCommandTypes extends CommandTypes {
  override type Input = CancelMiTaskCommand.Input
  override type Output = CancelMiTaskCommand.Output
  override type EventRaised = CancelMiTaskCommand.EventRaised
  override type DomainLogicRef = BaseDomainLogicRef
  override type Pre = CancelMiTaskCommand.Pre
  override type Post = CancelMiTaskCommand.Post
}
