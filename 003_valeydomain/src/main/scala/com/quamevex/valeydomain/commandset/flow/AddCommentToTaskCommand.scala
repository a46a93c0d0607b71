package com.quamevex.valeydomain.commandset.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import play.api.libs.json.{JsObject, Json, Writes}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{ CommentAddedToTask, CommentAddedToTaskLater }

import scala.concurrent.Future
import scala.util.{Failure, Success, Try}
// Command Parameters for command addCommentToTask
object AddCommentToTaskCommand extends Command[AddCommentToTaskCommandTypes] {
  val fqName = "ValeyDomain::Flow.addCommentToTask"
  import scala.concurrent.ExecutionContext.Implicits.global
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  
  /*
   * Queued message carrying the command set, the input and whether the sender expects a reply.
   */
  case class QMessage(commandSet: FlowCommandSet, input: Input, ack: Boolean) extends CommandQMessage
  
  /*
   *  This is the actor fragment that can execute this command. This can act on QMessage. 
   */
  trait ActorFragment {
    _: Actor =>
    def act(actorMessage: QMessage): Unit = {
      // Try keeps an exception from escaping act and crashing the actor; the failure is passed
      // back as Status.Failure instead.
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // Without ack the output and any failure are dropped, so a fire-and-forget caller never
      // learns of a failed command.
      if(actorMessage.ack)
        t match {
          case Success(output) =>
            sender ! output
          case Failure(e)      =>
            sender ! Status.Failure(e)
        }
    }
    def actInFuture(actorMessage: QMessage): Unit = {
      val future = Future(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      // Capture the sender before the future runs, because sender() read inside onComplete would
      // give whichever actor sent the message being handled at that later time.
      val recipient = sender()
      // As in act, a non-ack message has its result and any failure discarded.
      if(actorMessage.ack)
        future onComplete {
          case Success(output) =>
            recipient ! output
          case Failure(e)      =>
            recipient ! Status.Failure(e)
        }
    }
    
  }
  // Input for the command
  case class Input(flowId:Id, taskName:String, comment:String, userName:String) extends CommandInput {
    def toJson:JsObject = {
      // The cast holds because jsonWrites always builds a JsObject.
      Json.toJson(this).asInstanceOf[JsObject]
    }
    override def toString(): String = {
      "AddCommentToTaskCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        (if (comment == null) "comment=null" else "comment=" + comment.toString) + "," +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) +
        ")"
    }
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input):JsObject = Json.obj(
        "flowId"-> me.flowId,
        "taskName"-> me.taskName,
        "comment"-> me.comment,
        "userName"-> me.userName
      )
    }
  }
  
  // Pre calculator
  case class Pre(input:Input, domainLogicRef:DomainLogicRef) extends CommandPre {
    // Intermediate calculation for constraints and or post
    lazy val flowIdExists = domainLogicRef.flowDomain.flowIdExists(input.flowId)
    lazy val taskNameExists = {
      // The task lookup runs only once the flow is known to exist, so a missing flow reports just
      // flowIdExists.
      if(flowIdExists ) {
        domainLogicRef.flowDomain.taskNameExists(input.flowId, input.taskName)
      }
      else
        true // this constraint auto satisfies because some other constraint has failed. This way, this constraint does not polute the failed constraint list
    }
    def forceCompute(): Unit = {
    }
    
    // Constraits list
    def clist:List[Constraint] = List(
      Constraint("flowIdExists", "failed:flowIdExists", 
          () => flowIdExists, Nil
      ),
      Constraint("taskNameExists", "failed:taskNameExists", 
          () => taskNameExists, Nil
      )
    )
    /**
     * Lazy, so the constraints are checked once per Pre and the map is then reused.
     */
    lazy val require:Map[String,String] = {
      ConstraintsChecker.checkConstraints(clist)
    }
    /**
     * Unlike require, this checks the list again on every call, but the lazy values it reads are
     * computed only once.
     */
    def failFirst():Option[String] = {
      ConstraintsChecker.checkConstraintsFailFirst(clist)
    }
  }
  
  // Output
  case class Output() extends CommandOutput {
    def toJson:JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      // Output has no fields, so it serializes to {}.
      def writes(me: Output):JsObject = Json.obj(
      )
    }
  }
  
  // EventRaised
  trait EventRaised extends CommandEventRaised {
    /**
     * A cast to the other subclass throws ClassCastException inside Try, which turns it into None.
     */
    def asApply:Option[EventRaised.Apply] = Try{this.asInstanceOf[EventRaised.Apply]}.toOption
    def asLater:Option[EventRaised.Later] = Try{this.asInstanceOf[EventRaised.Later]}.toOption
  }
  object EventRaised {
    class Apply(val  comment: CommentAddedToTask)(
      val tagging:Tagging= new Tagging) extends EventRaised {
      val eventList: List[CommentAddedToTask] = List(comment)
      /**
       * copy keeps the current tagging, so only the comment changes.
       */
      def copy( comment: CommentAddedToTask=this.comment) = new Apply(comment)(tagging)
      def withTagging(tag:Tagging) = {
        new Apply(comment)(tag)
      }
    }
    def apply( comment: CommentAddedToTask) = {
      // Fresh events start with a new empty Tagging; use withTagging to attach one.
      new Apply(comment)()
    }
    
    class Later(val  comment: CommentAddedToTaskLater)(
      val tagging:Tagging= new Tagging) extends EventRaised {
      val eventList: List[CommentAddedToTaskLater] = List(comment)
      def copy( comment: CommentAddedToTaskLater=this.comment) = new Later(comment)(tagging)
      def withTagging(tag:Tagging) = {
        new Later(comment)(tag)
      }
    }
    def later( comment: CommentAddedToTaskLater) = {
      new Later(comment)()
    }
  }
  
  // Post
  class Post(// all posts list this
      input:Input,
      domainLogicRef:DomainLogicRef,
      pre:Pre,
      output:Output,
      eventRaised:EventRaised
          )
      extends CommandPost {
    lazy val require:Map[String,String] = {
      def clist:List[Constraint] = List()
      ConstraintsChecker.checkConstraints(clist)
    }

  }
  def pre(f:Pre => EventRaised) = f
  /**
   * Adapts logic that needs only the input, so the Pre values are not used.
   */
  def apply(f: Input => EventRaised):Pre => EventRaised = {
    pre => f(pre.input)
  }

  
  // === Glue ===
  lazy val streamHandler:Try[DomainStreamHandler] ={ 
    // Try turns a failed handler lookup into a Failure value instead of an exception thrown when
    // streamHandler is first read.
    Try {
      Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
    }
  //Stream annotations
  lazy val streamWriter:Option[StreamWriter] = {
    Some(ValeyStreamWriter)
  }
  
  /* This factory method should be only one create DomainLogicRef. This method should be used any time a new
   *  DomainLogicRef is required.
   */
  def createDomainLogicRef:DomainLogicRef = {
    Smile.grab[DomainLogicRef]
  }

  /* This factory method is to create the pre condition from input and acquired DomainLogicRef
   */
  def createPre(input:Input, domainLogicRef:DomainLogicRef):Pre = {
    Pre(input, domainLogicRef)
  }
 
  /* This factory method is to create the final post command object for the caller.
   * It should take post (from events), input and pre
   */
  def createPost(domainLogicRef:DomainLogicRef, pre:Pre, output:Output,
      eventRaised:EventRaised):Post = {
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  }
    // Events come from the domain code; the Output is always empty.
    def prod(pre:Pre, domainLogicRef:DomainLogicRef)
      :(EventRaised, Output) = {
      (new FlowCommandSetCode(domainLogicRef).
            addCommentToTask(pre),
            new Output())
    }
}

trait AddCommentToTaskCommandTypes extends CommandTypes {
      type Input = AddCommentToTaskCommand.Input
      type Output = AddCommentToTaskCommand.Output
      type EventRaised = AddCommentToTaskCommand.EventRaised
      type DomainLogicRef = AddCommentToTaskCommand.DomainLogicRef
      type Pre = AddCommentToTaskCommand.Pre
      type Post= AddCommentToTaskCommand.Post
}
