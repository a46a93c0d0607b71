/*
 * Defines the change-priority command for a task: the input (task id, new priority, optional actor
 * name), the preconditions, an empty output, and three shapes of raised event, all plugged into
 * the library's Command base. The overrides at the end supply what the base works with.
 * createDomainLogicRef fetches the domain logic, and createPre wraps it with the input in a Pre
 * whose lazy constraints require that the task exists and is active. prod calls
 * TaskCommandSetCode.changePriority to get the event, and createPost builds a Post. ActorFragment
 * lets an Akka actor run the whole chain, either inline or in a Future.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._

import com.iteration3.Smile

import play.api.libs.json.Json
import play.api.libs.json.Writes
import play.api.libs.json.JsObject

import scala.util.{ Try, Success, Failure }

import com.quamevex.valeystream.stream.FlowPriorityChangeRequested
import com.quamevex.valeystream.stream.TaskPriorityChangeRequested
import com.quamevex.valeystream.stream.TaskPriorityChanged

object ChangePriorityCommand extends Command[ChangePriorityCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  /**
   * whoDidIt defaults to None, so callers may give only the task id and priority.
   */
  case class Input(taskId:com.iteration3.smile.Id,priority:Int,whoDidIt: Option[String] = None) extends CommandInput {
    /**
     * Serializes through the implicit Writes in the companion; the cast holds because that Writes
     * always builds a Json.obj.
     */
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * taskId and whoDidIt are null-checked but priority is not, since an Int cannot be null;
     * Input(id, 3) prints as ChangePriorityCommand.Input(taskId=<id>,priority=3,whoDidIt=None).
     */
    override def toString(): String = {
      "ChangePriorityCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        ("priority=" + priority.toString) + "," +
        (if (whoDidIt == null) "whoDidIt=null" else "whoDidIt=" + whoDidIt.toString) + ")"
    }
  } 
  object Input {
  
    /**
     * The IdWrites import supplies the JSON writer for the taskId field.
     */
    implicit val jsonWrites = new Writes[Input] {
      import com.iteration3.smile.IdWrites
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> me.taskId,
        "priority" -> me.priority,
        "whoDidIt" -> me.whoDidIt
      )
    }
  }
  case class Pre(override val input: Input,
    val domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * Both checks are lazy, so the task domain is queried only when a constraint is first read,
     * and then at most once per Pre.
     */
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    lazy val taskActive = domainLogicRef.taskDomain.isActive(input.taskId)
  
    /**
     * Left empty, so nothing is evaluated ahead of time and the checks stay on demand.
     */
    override def forceCompute(): Unit = {
    }
  
    /**
     * A def, so each call builds a fresh list, though the lazy values inside it are reused;
     * taskIdExists comes before taskActive in the list.
     */
    def clist = List[Constraint](new Constraint("taskIdExists", "failed:taskIdExists", taskIdExists, Nil),
    new Constraint("taskActive", "failed:taskActive", taskActive, Nil))
  
    lazy val require = {
      ConstraintsChecker.checkConstraints(clist)
    }
    override def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
  
  }
  /**
   * Carries no data; its JSON form is the empty object {}.
   */
  case class Output() extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  } 
  object Output {
  
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }
  
  trait EventRaised extends CommandEventRaised {
    /**
     * Each asX method casts inside Try, so it yields Some when the event is that subclass and None
     * when the cast throws.
     */
    def asApply: Option[EventRaised.Apply] = {
      Try {
        this.asInstanceOf[EventRaised.Apply]
      }.toOption
    }
    def asFlowParent: Option[EventRaised.FlowParent] = {
      Try {
        this.asInstanceOf[EventRaised.FlowParent]
      }.toOption
    }
    def asMiParent: Option[EventRaised.MiParent] = {
      Try {
        this.asInstanceOf[EventRaised.MiParent]
      }.toOption
    }
  }
  
  object EventRaised {
    def apply(taskPriorityChanged:TaskPriorityChanged):EventRaised.Apply = {
      new EventRaised.Apply(taskPriorityChanged)()
    }
    
    /**
     * tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
     * swaps only the tagging; eventList holds just the one event.
     */
    class Apply(val taskPriorityChanged:TaskPriorityChanged)(val tagging:com.iteration3.smile.stream.Tagging = new com.iteration3.smile.stream.Tagging()) extends EventRaised {
      def copy(taskPriorityChanged:TaskPriorityChanged = this.taskPriorityChanged) = new Apply(taskPriorityChanged)(tagging)
    
      def withTagging(tag:com.iteration3.smile.stream.Tagging) = new Apply(taskPriorityChanged)(tag)

      val eventList = List(taskPriorityChanged)
    }
    
    def flowParent(taskPriorityChanged:TaskPriorityChanged,childFlowPriorityChangeRequested:Option[FlowPriorityChangeRequested] = None):EventRaised.FlowParent = {
      new EventRaised.FlowParent(taskPriorityChanged,childFlowPriorityChangeRequested)()
    }
    
    /**
     * eventList always has two entries, the event and the Option itself, even when the child
     * request is None.
     */
    class FlowParent(val taskPriorityChanged:TaskPriorityChanged,val childFlowPriorityChangeRequested:Option[FlowPriorityChangeRequested] = None)(val tagging:com.iteration3.smile.stream.Tagging = new com.iteration3.smile.stream.Tagging()) extends EventRaised {
      def copy(taskPriorityChanged:TaskPriorityChanged = this.taskPriorityChanged,childFlowPriorityChangeRequested:Option[FlowPriorityChangeRequested] = this.childFlowPriorityChangeRequested) = new FlowParent(taskPriorityChanged,childFlowPriorityChangeRequested)(tagging)
    
      def withTagging(tag:com.iteration3.smile.stream.Tagging) = new FlowParent(taskPriorityChanged,childFlowPriorityChangeRequested)(tag)

      val eventList = List(taskPriorityChanged,childFlowPriorityChangeRequested)
    }
    
    def miParent(taskPriorityChanged:TaskPriorityChanged,childrenTaskPriorityChangeRequestList:List[TaskPriorityChangeRequested] = Nil):EventRaised.MiParent = {
      new EventRaised.MiParent(taskPriorityChanged,childrenTaskPriorityChangeRequestList)()
    }
    
    /**
     * eventList always has two entries, the event and the whole child list, whatever that list's
     * length.
     */
    class MiParent(val taskPriorityChanged:TaskPriorityChanged,val childrenTaskPriorityChangeRequestList:List[TaskPriorityChangeRequested] = Nil)(val tagging:com.iteration3.smile.stream.Tagging = new com.iteration3.smile.stream.Tagging()) extends EventRaised {
      def copy(taskPriorityChanged:TaskPriorityChanged = this.taskPriorityChanged,childrenTaskPriorityChangeRequestList:List[TaskPriorityChangeRequested] = this.childrenTaskPriorityChangeRequestList) = new MiParent(taskPriorityChanged,childrenTaskPriorityChangeRequestList)(tagging)
    
      def withTagging(tag:com.iteration3.smile.stream.Tagging) = new MiParent(taskPriorityChanged,childrenTaskPriorityChangeRequestList)(tag)

      val eventList = List(taskPriorityChanged,childrenTaskPriorityChangeRequestList)
    }
    
  }
  class Post(input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandPost {
  
    /**
     * No postconditions are declared, so this checks an empty constraint list.
     */
    lazy val require = {
      ConstraintsChecker.checkConstraints(List(
      ))
    }
  }
  case class QMessage(commandSet: TaskCommandSet, override val input: Input, ack: Boolean) extends CommandQMessage
  
  trait ActorFragment { this: akka.actor.Actor =>
    /**
     * Runs the command on the actor's own thread. Only when ack is set does the sender get the
     * output or an akka.actor.Status.Failure wrapping the exception; otherwise the result is
     * dropped.
     */
    def act(actorMessage: QMessage) {
      val t = Try {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }
      if (actorMessage.ack) {
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
        }
      }
    }
    def actInFuture(actorMessage: QMessage) {
      import scala.concurrent.ExecutionContext.Implicits.global
  
      val future = scala.concurrent.Future { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }
      // sender must be read here, before the Future finishes, because it refers to whatever
      // message the actor is handling at the time it is read.
      val recipient = sender
      if (actorMessage.ack) {
        future onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
        }
      }
    }
  }
  
  /**
   * Wrapped in Try, so a failed lookup is kept as a Failure instead of throwing when the value is
   * first used.
   */
  lazy val streamHandler: Try[com.iteration3.smile.domain.command.DomainStreamHandler] = Try{Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}

  lazy val streamWriter: Option[com.iteration3.smile.stream.StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
  
  /**
   * Returns the function unchanged; it only fixes the function's type to Pre => EventRaised.
   */
  def pre(f:(Pre => EventRaised)) = f
  
  def apply(f:(Input => EventRaised)) = {
    // Adapts logic that needs only the Input into the Pre-based shape by reading pre.input.
    pre:Pre => f(pre.input)
  }
  
  val fqName = "ValeyDomain::Task.changePriority"
  
  override def createDomainLogicRef = Smile.grab[DomainLogicRef] 
  override def createPre(input: Input, domainLogicRef: DomainLogicRef) = new Pre(input, domainLogicRef)
  override def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  /**
   * A new TaskCommandSetCode is built for every call, and the output is always the empty Output.
   */
  override def prod (pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    (new com.quamevex.valeydomain.commandset.task.TaskCommandSetCode(domainLogicRef).changePriority(pre), Output())
  }
  
  
}

/**
 * Binds the abstract types of CommandTypes to the classes defined in ChangePriorityCommand.
 */
trait ChangePriorityCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.commandset.task.ChangePriorityCommand.Input
  type Output = com.quamevex.valeydomain.commandset.task.ChangePriorityCommand.Output
  type EventRaised = com.quamevex.valeydomain.commandset.task.ChangePriorityCommand.EventRaised
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = com.quamevex.valeydomain.commandset.task.ChangePriorityCommand.Pre
  type Post = com.quamevex.valeydomain.commandset.task.ChangePriorityCommand.Post
}
