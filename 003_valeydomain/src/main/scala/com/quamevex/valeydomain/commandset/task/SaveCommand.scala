/*
 * Implements the command that saves output on a task. Its Input holds a task id and a JSON string.
 * Pre checks preconditions against the task domain, lazily, and prod turns a Pre into a
 * TaskOutputSaved event through TaskCommandSetCode with an empty Output. Post declares no
 * constraints. ActorFragment runs the command either inline or in a Future, and replies to the
 * sender only when the message's ack flag is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import com.iteration3.Smile
import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import play.api.libs.json._
import scala.util.Try
import scala.util.Success
import scala.util.Failure
import akka.actor.Actor
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global

object SaveCommand extends Command[SaveCommandTypes] {
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  val fqName = "ValeyDomain::Task.save"

  /**
   * The event comes from TaskCommandSetCode(domainLogicRef).save(pre). The paired Output carries
   * no data.
   */
  def prod(pre: Pre, domainLogicRef: DomainLogicRef) : (EventRaised, Output) = (new TaskCommandSetCode(domainLogicRef).save(pre), Output())

  //Command Trait Methods BEGIN
  def pre(f: Pre => EventRaised): Pre => EventRaised = f //PreCondition Filter
  /**
   * Adapts a function of Input into a function of Pre by passing it pre.input.
   */
  def apply(f: Input => EventRaised): Pre => EventRaised = pre => f(pre.input)
  def createDomainLogicRef: DomainLogicRef = grab[DomainLogicRef]
  //Command Trait Methods END
  
  //types
  case class Input(taskId: Id, dataJson: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Null fields print as "taskId=null" or "dataJson=null" instead of being dereferenced.
     */
    override def toString(): String = s"SaveCommand.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"},${if (dataJson == null) "dataJson=null" else s"dataJson=${dataJson.toString}"})"
  } //Data coming in! Everything should be immutable!
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "dataJson" -> Json.toJson(me.dataJson)
      )
    }
  }
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    /**
     * Touching mergedOutput makes the lazy val run mergeOutput now and cache the result, so later
     * reads by canMergeOutput reuse it.
     */
    def forceCompute(): Unit = { mergedOutput }

    /** Preconditions */
    lazy val taskIdExists: Boolean = { domainLogicRef.taskDomain.taskIdExists(input.taskId) }
    /**
     * For a missing task this check and the two below return true, so only taskIdExists fails and
     * the report holds one reason.
     */
    lazy val notSuspended: Boolean = { if(taskIdExists) domainLogicRef.taskDomain.notSuspended(input.taskId) else true}
    lazy val canSaveState: Boolean = { if(taskIdExists) (domainLogicRef.taskDomain.isInStarted(input.taskId) || domainLogicRef.taskDomain.isInPartiallyCompleted(input.taskId)) else true }
    /**
     * Computed at most once per Pre. Both forceCompute and canMergeOutput read this cached value.
     */
    lazy val mergedOutput: Option[String] = { domainLogicRef.taskDomain.mergeOutput(input.taskId, input.dataJson) }
    lazy val canMergeOutput: Boolean = { if(taskIdExists) mergedOutput.present else true }

    /** Require */
    def clist = List(
      Constraint("taskIdExists", s"failed:taskIdExists", taskIdExists),
      Constraint("notSuspended", s"failed:notSuspended", notSuspended),
      Constraint("canSaveState", s"failed:canSaveState", canSaveState),
      Constraint("canMergeOutput", s"failed:canMergeOutput", canMergeOutput)
    )
    /**
     * require passes the full constraint list to checkConstraints and caches the map. failFirst
     * uses the fail-first variant and is recomputed on each call.
     */
    lazy val require: Map[String, String] = ConstraintsChecker.checkConstraints( clist )
    def failFirst(): Option[String] = { ConstraintsChecker.checkConstraintsFailFirst( clist ) }
  }
  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  } //Return values from Command Execution except EventsRaised
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  object EventRaised {
    def apply(saved: TaskOutputSaved): EventRaised = new EventRaised(saved)()
  }
  /**
   * Tagging sits in a second parameter list. So copy keeps the current tagging, withTagging swaps
   * it, and the companion apply uses the default Tagging().
   */
  class EventRaised(val saved: TaskOutputSaved)(val tagging: Tagging = Tagging()) extends CommandEventRaised {
    def copy(saved: TaskOutputSaved = saved): EventRaised = new EventRaised(saved)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(saved)(tag)
    val eventList = List(saved)
  }
   
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    lazy val require = {
      def clist: List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(clist)
    }
  }

  /**
   * Wrapping the lookup in Try keeps a failed lookup as a Failure value instead of throwing when
   * the handler is first used.
   */
  lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  //QMessage Starts Here
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage 

  trait ActorFragment { this: Actor =>
    import akka.actor.Status.{Failure => AkkaFailure}
    
    /**
     * Any exception from execution ends up in t. When ack is false the result, or the failure, is
     * dropped without a reply.
     */
    def act(actorMessage: SaveCommand.QMessage) = {
      val t = Try {
        implicit val domainLogicRef = actorMessage.commandSet.domainLogicRef
        SaveCommand.executeAllTheWay(actorMessage.input) 
      }

      if(actorMessage.ack) t match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! AkkaFailure(e)
      }
    }

    def actInFuture(actorMessage: SaveCommand.QMessage) = {
      val future = Future {
        implicit val domainLogicRef = actorMessage.commandSet.domainLogicRef
        SaveCommand.executeAllTheWay(actorMessage.input) 
      }

      // sender reads the actor's current message context, which may have moved on by the time the
      // Future completes, so it is captured here first.
      val recipient = sender //cant put sender in a Future
      if(actorMessage.ack) future onComplete {
        case Success(output) => recipient ! output
        case Failure(e) => recipient ! AkkaFailure(e)
      }
    }

  }
  //QMessage Ends Here
}
