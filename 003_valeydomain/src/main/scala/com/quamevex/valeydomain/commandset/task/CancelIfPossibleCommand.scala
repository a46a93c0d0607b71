/*
 * Defines a command that cancels a task only when its state allows it, with every piece the Smile
 * command framework expects. An actor that mixes in ActorFragment gets a QMessage and runs
 * executeAllTheWay on its input and the command set's domainLogicRef, either on the actor's own
 * thread or in a Future. Pre lazily asks the task domain whether the task exists, is an MI or flow
 * task, and has all children terminated or its child flow completed. prod gets the raised event
 * from TaskCommandSetCode.cancelIfPossible and pairs it with an empty Output. Post checks nothing,
 * and streamWriter is ValeyStreamWriter.
 */
package com.quamevex.valeydomain.commandset.task

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.Failure
import scala.util.Success
import scala.util.Try
import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.IdWrites
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.TaskCancelled
import akka.actor.Actor
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import akka.actor.Status
import com.iteration3.smile.stream.Tagging

object CancelIfPossibleCommand extends Command[CancelIfPossibleCommandTypes] {
      
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage

  trait ActorFragment { this: Actor =>

    def act(actorMessage: QMessage) = {
      
      // Try turns an exception from the command into a value, so the actor replies with
      // Status.Failure instead of throwing; when ack is false, both results are dropped.
      val t = Try { executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef) }

      if (actorMessage.ack) {
        t match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }
      }

    }
    def actInFuture(actorMessage: QMessage) = {
      
      val future = Future {
        executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
      }

      // sender() is read here, while this message is still being handled, because the onComplete
      // callback runs later on another thread, when sender() may refer to a different message.
      val recipient = sender()
  
      if (actorMessage.ack) {        
        future onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }        
      }
    }
  }
      
/************************ Input ************************/
case class Input(taskId: Id) extends CommandInput {
  def toJson: JsObject = {
    Json.toJson(this).asInstanceOf[JsObject]
  }

  override def toString(): String =
    // A null taskId is printed as "taskId=null" rather than being dereferenced.
    s"CancelIfPossibleCommand.Input(${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString})"

}

object Input {

  implicit val jsonWrites = new Writes[Input] {
    def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)(IdWrites))
  }
}

/************************ Pre ************************/
case class Pre(val input: Input, val domainLogicRef: DomainLogicRef) extends CommandPre {

  // Auxiliary Domain Logic

  lazy val isMiTask: Boolean = domainLogicRef.taskDomain.isMiTask(input.taskId)

  lazy val isFlowTask: Boolean = domainLogicRef.taskDomain.isFlowTask(input.taskId)

  // Feed auxiliary domain logic (optimization)

  def forceCompute(): Unit = {
    isMiTask
    isFlowTask
  }

  // Constraints

  lazy val taskIdExists: Boolean = domainLogicRef.taskDomain.taskIdExists(input.taskId)

  /**
   * For an unknown id this is true, so only taskIdExists fails and the task domain is never asked
   * about a task that is missing.
   */
  lazy val miOrFlowTask: Boolean = if (taskIdExists) (isMiTask || isFlowTask) else true

  /**
   * True by default for any task that is missing or not an MI task, so this constraint only
   * matters for existing MI tasks.
   */
  lazy val allChildrenDoneForMiTask: Boolean = if (taskIdExists && isMiTask) {
    domainLogicRef.taskDomain.allChildrenTasksTerminated(input.taskId)
  }
  else {
    true
  }

  /**
   * Same default as above: for a missing or non-flow task, the child flow is not consulted.
   */
  lazy val childFlowCompletedForFlowTask: Boolean = if (taskIdExists && isFlowTask) {
    domainLogicRef.taskDomain.isChildFlowCompleted(input.taskId)
  }
  else {
    true
  }

  /**
   * A def, so the list is rebuilt on each call, but the lazy vals behind it are computed only
   * once. Example: for an id the domain does not know, it holds false, true, true, true.
   */
  def clist = List[Constraint](
    Constraint("taskIdExists", "failed:taskIdExists", taskIdExists),
    Constraint("miOrFlowTask", "failed:miOrFlowTask", miOrFlowTask),
    Constraint("allChildrenDoneForMiTask", "failed:allChildrenDoneForMiTask", allChildrenDoneForMiTask),
    Constraint("childFlowCompletedForFlowTask", "failed:childFlowCompletedForFlowTask", childFlowCompletedForFlowTask))

  /**
   * Cached on first access; failFirst runs the checker again on every call.
   */
  lazy val require = ConstraintsChecker.checkConstraints(clist)

  def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
}

/************************ Output ************************/
case class Output() extends CommandOutput {
  def toJson: JsObject = {
    Json.toJson(this).asInstanceOf[JsObject]
  }

  override def toString(): String = "Output()"
}

object Output {

  implicit val jsonWrites = new Writes[Output] {
    def writes(me: Output): JsObject = Json.obj()
  }
}

/************************ EventRaised ************************/
trait EventRaised extends CommandEventRaised {
  /**
   * A failed cast is caught by Try, so asking an Apply for asChild gives None, not a
   * ClassCastException.
   */
  def asApply = Try { this.asInstanceOf[EventRaised.Apply] }.toOption
  def asChild = Try { this.asInstanceOf[EventRaised.Child] }.toOption
}

object EventRaised {
  /**
   * tagging sits in a second parameter list; copy keeps the current tagging, and withTagging
   * replaces it while keeping the event.
   */
  class Apply(val cancelled: TaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
    val eventList = List(cancelled)
    def copy(cancelled: TaskCancelled = this.cancelled): Apply = new Apply(cancelled)(tagging)
    def withTagging(tag: Tagging) = new Apply(cancelled)(tag)
  }
  class Child(val cancelled: ChildTaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
    val eventList = List(cancelled)
    def copy(cancelled: ChildTaskCancelled = this.cancelled): Child = new Child(cancelled)(tagging)
    def withTagging(tag: Tagging) = new Child(cancelled)(tag)
  }
  /**
   * Both factories start with a fresh default Tagging.
   */
  def apply(cancelled: TaskCancelled): Apply =
    new Apply(cancelled)()
  def child(cancelled: ChildTaskCancelled): Child =
    new Child(cancelled)()
}

/************************ Post ************************/
class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
  /**
   * The list is empty, so this check has nothing to reject.
   */
  lazy val require = {
    def clist = List[Constraint]()
    ConstraintsChecker.checkConstraints(clist)
  }
}

type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

val fqName = "ValeyDomain::Task.cancelIfPossible"

def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = new Pre(input, domainLogicRef)

def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) =
  new Post(pre.input, domainLogicRef, pre, output, eventRaised)

/********************* Domain Evolution *********************/    

def pre(f: Pre => EventRaised): Pre => EventRaised = f

/**
 * Adapts a function of the input alone into the Pre => EventRaised form that pre also returns.
 */
def apply(f: Input => EventRaised): Pre => EventRaised = (pre: Pre) => f(pre.input)

def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) =
  // A new TaskCommandSetCode is built on every call; the Output carries no data.
  new TaskCommandSetCode(domainLogicRef).cancelIfPossible(pre) -> Output()

/************************ Plumbing ************************/

lazy val streamHandler = Try {
  // Try, together with lazy, means a failed lookup is held as a Failure when first accessed
  // instead of being thrown.
  Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
}

lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

}

/**
 * Binds the framework's abstract type members to this command's nested classes and to the
 * package's DomainLogicRef.
 */
trait CancelIfPossibleCommandTypes extends CommandTypes {
      type Input = CancelIfPossibleCommand.Input
      type Output = CancelIfPossibleCommand.Output
      type EventRaised = CancelIfPossibleCommand.EventRaised
      type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
      type Pre = CancelIfPossibleCommand.Pre
      type Post = CancelIfPossibleCommand.Post
}
