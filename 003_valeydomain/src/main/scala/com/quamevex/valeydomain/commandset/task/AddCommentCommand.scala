/*
 * Defines the command that adds a comment to a task: its Input, empty Output, event type,
 * precondition and postcondition checks, and how it runs inside an actor. Pre checks that the task
 * exists and is active or pending-cancelled. prod builds the event through
 * TaskCommandSetCode.addComment and pairs it with an empty Output. ActorFragment runs
 * executeAllTheWay on each QMessage, either inline or in a Future, and replies to the sender only
 * when ack is set.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.domain.command._
import play.api.libs.json._
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import scala.concurrent.Future
import akka.actor.Actor
import scala.util.Failure
import scala.util.Success
import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._
  
object AddCommentCommand extends Command[AddCommentCommandTypes] {

  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  
  val fqName = "ValeyDomain::Task.addComment"
  
  override def createDomainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef): Pre = Pre(input, domainLogicRef)
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised): Post = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
 
  /**
   * Wrapped in Try, so a failed lookup is kept as a Failure instead of being thrown when the value
   * is first read.
   */
  lazy val streamHandler = scala.util.Try{
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  
  case class Pre(
      input: Input,
      domainLogicRef: DomainLogicRef) extends CommandPre
  {
    /**
     * Does nothing, because the checks below are lazy and are evaluated only when require or
     * failFirst reads them.
     */
    def forceCompute(): Unit = {}
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    /**
     * A missing task yields true here, so an unknown taskId makes only the taskIdExists constraint
     * false and not both.
     */
    lazy val taskNotTerminted = taskIdExists match {
      case true => domainLogicRef.taskDomain.isActive(input.taskId) || domainLogicRef.taskDomain.isInPendingCancelled(input.taskId)
      case _ => true
    }
    /**
     * Lazy, so it is computed once, while failFirst rebuilds clist on each call.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
    def clist: List[Constraint] = List(
      new Constraint(
        "taskIdExists",
        s"failed:taskIdExists",
        taskIdExists,
        List()),
      new Constraint(
        "taskNotTerminted",
        s"failed:taskNotTerminted",
        taskNotTerminted,
        List())
    ) 
  }

  /**
   * Identity, letting the caller supply logic that needs the whole Pre, including domainLogicRef.
   */
  def pre(
        f: Pre => EventRaised
     ): Pre => EventRaised = f

  /**
   * Adapts logic that needs only the Input into the Pre => EventRaised shape by passing pre.input.
   */
  def apply(
        f: Input => EventRaised
     ): Pre => EventRaised = {
    pre => f(pre.input)
  }

  class Post(input: Input,
      domainLogicRef: DomainLogicRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) extends CommandPost
  {
    /**
     * The constraint list is empty, so the postcondition check has nothing to reject.
     */
    lazy val require = {
      def clist: List[Constraint] = List(
      )
      ConstraintsChecker.checkConstraints(clist)
    }
  }
  
  trait ActorFragment { this: Actor =>
    
    /**
     * Runs the command on the actor's own thread, and Try turns any exception into a Failure. When
     * ack is false, both the output and any failure are discarded.
     */
    def act(actorMessage: QMessage): Unit ={
      val t = scala.util.Try{
        AddCommentCommand.executeAllTheWay(
            actorMessage.input,
            actorMessage.commandSet.domainLogicRef)
      }
      
      actorMessage.ack match {
        case true =>
          t match {
            case Success(output) =>
              sender ! output
            case Failure(e) =>
            sender ! akka.actor.Status.Failure(e)
          }
        case _ =>
      }
     }

    def actInFuture(actorMessage: QMessage): Unit = {
      import scala.concurrent.ExecutionContext.Implicits.global
      val future = Future{
        AddCommentCommand.executeAllTheWay(
            actorMessage.input,
            actorMessage.commandSet.domainLogicRef)
      }
      // Captured before the Future completes, because sender reflects the message being handled at
      // the moment it is called, and onComplete runs later.
      val recipient = sender
      actorMessage.ack match {
        case true =>
          future onComplete {
            case Success(output) =>
              recipient ! output
            case Failure(e) =>
            recipient ! akka.actor.Status.Failure(e)
          }
        case _ =>
      }
    }
  }
  
  case class QMessage(
    commandSet: TaskCommandSet,
    input: Input,
    ack: Boolean) extends CommandQMessage
  
  /**
   * The event comes from addComment applied to the checked Pre, and the Output carries no data.
   */
  override def prod(
        pre: Pre,
        domainLogicRef: DomainLogicRef
     ): (EventRaised, Output) = {
    new TaskCommandSetCode(domainLogicRef).addComment(pre) ->
    Output()
  }
        
  case class Input(
    taskId: Id,
    comment: String,
    userName: String) extends CommandInput
  {
    def toJson: JsObject = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }

    /**
     * Checks each field for null explicitly so that a null prints as "name=null" instead of
     * throwing.
     */
    override def toString(): String =
      s"AddCommentCommand.Input(${if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"},${if (comment == null) "comment=null" else s"comment=${comment.toString}"},${if (userName == null) "userName=null" else s"userName=${userName.toString}"})"
  }

  case class Output(
    ) extends CommandOutput
  {
    def toJson: JsObject = {
      Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }

  /**
   * The second parameter list holds the tagging, which defaults to a fresh Tagging when the
   * companion apply is used.
   */
  class EventRaised (
      val comment: CommentAddedToTask
     )(
      val tagging: Tagging = new Tagging()
     ) extends CommandEventRaised {

     /**
      * Keeps the existing tagging, and only the comment can be replaced.
      */
     def copy(comment: CommentAddedToTask = comment): EventRaised = {
      new EventRaised(comment)(tagging)
     }
     
     def withTagging(tag: Tagging) : EventRaised = {
      new EventRaised(
        comment
      )(
        tag
      )
     }
     
     /**
      * Always holds exactly the one CommentAddedToTask.
      */
     val eventList: List[CommentAddedToTask] = List(comment)
   }
   
   object EventRaised {
     def apply(comment: CommentAddedToTask): EventRaised = {
      new EventRaised(comment)()
     }
   }    
   
  object Input {
     
    /**
     * Serializes the three fields under their own names, for example
     * {"taskId":…,"comment":"hi","userName":"ann"}.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "comment" -> Json.toJson(me.comment),
        "userName" -> Json.toJson(me.userName)
      )
    }    
  }
  
  object Output {
     
    /**
     * Output has no fields, so it serializes to the empty object {}.
     */
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }    
  }
  
}
