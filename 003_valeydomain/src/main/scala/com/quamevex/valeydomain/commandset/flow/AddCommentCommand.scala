/*
 * Defines the command that adds a comment to a flow: its input and its JSON form, its precondition
 * checks against the flow domain, the building of a CommentAddedToFlow event with an empty Output,
 * and an actor mixin that runs the command and may reply. A QMessage carries the input and the
 * command set. act or actInFuture hands the input and the set's domainLogicRef to
 * executeAllTheWay. The create and prod overrides supply the command-specific parts that the
 * Command base works with.
 */
package com.quamevex.valeydomain.commandset.flow

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.Try
import scala.util.Success
import scala.util.Failure

import akka.actor.Status
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.Constraint
import com.iteration3.smile.common.ConstraintsChecker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandPost
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.CommentAddedToFlow

object AddCommentCommand extends Command[AddCommentCommandTypes] 
{
  // API
  override val fqName = "ValeyDomain::Flow.addComment"
  /**
   * Wrapped in Try, so a failed handler lookup is kept as a Failure rather than thrown when the
   * lazy value is first read.
   */
  override lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  override lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)
  
  case class Input(
    flowId:Id,
    comment:String,
    userName:String) extends CommandInput
  {
    // JSON
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    // Null-safe rendering of the fields
    override def toString(): String =
      // For example, Input(null, "hi", "bo") renders as
      // AddCommentCommand.Input(flowId=null,comment=hi,userName=bo).
      s"AddCommentCommand.Input(${if (flowId == null) "flowId=null" else s"flowId=${flowId.toString}"},${if (comment == null) "comment=null" else s"comment=${comment.toString}"},${if (userName == null) "userName=null" else s"userName=${userName.toString}"})"
  }
  
  object Input
  {
    // JSON
    implicit val jsonWrites = new Writes[Input]
    {
      // flowId goes through its own implicit Writes via Json.toJson, while the two strings are
      // written as they are.
      def writes(me:Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "comment" -> me.comment,  
        "userName" -> me.userName 
      )
    }
  }
  
  /**
   * ack decides whether the sender gets a reply; without it, results and failures are dropped.
   */
  case class QMessage(commandSet:FlowCommandSet, input:Input, ack:Boolean) extends CommandQMessage        
  
  trait ActorFragment
  { this: akka.actor.Actor =>
    def act(actorMessage:AddCommentCommand.QMessage):Unit = 
    {
      // Try catches exceptions thrown by the command, so they become a reply rather than escaping
      // the actor's message handling.
      val t = Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack)
      {
        t match 
        {
          case Success(output) => 
            sender ! output
          case Failure(e) => 
            // Wrapping the error in Status.Failure makes an ask-pattern future on the caller's
            // side fail with e.
            sender ! Status.Failure(e)
        }
      }
    }
  
    // Executes the command in a future.
    def actInFuture(actorMessage:AddCommentCommand.QMessage):Unit = 
    {
      val future = Future
      {
        executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef)
      }
      // The sender is read here, on the actor's thread, because onComplete runs later on the
      // global ExecutionContext, where sender() may already point at another message's sender.
      val recipient = sender()
      
      if (actorMessage.ack)
      {
        future onComplete 
        {
          case Success(output) => 
            recipient ! output
          case Failure(e) => 
            recipient ! Status.Failure(e)
        }
      }
    }
  }  
  
  type DomainLogicRef = com.quamevex.valeydomain.commandset.flow.DomainLogicRef
  override def createDomainLogicRef = Smile.grab[DomainLogicRef]
  
  case class Pre(input:Input, domainLogicRef:DomainLogicRef) extends CommandPre
  {  
    /**
     * Lazy, so the flow domain is asked at most once per Pre, and only when a constraint reads it.
     */
    lazy val flowIdExists:Boolean = domainLogicRef.flowDomain.flowIdExists(input.flowId)
    lazy val flowActiveOrPendingCancelled:Boolean = 
      // A missing flow yields true here, so an unknown flowId fails only flowIdExists and not both
      // constraints.
      if (this.flowIdExists)
      {
        (domainLogicRef.flowDomain.isActive(input.flowId) || domainLogicRef.flowDomain.isInPendingCancelled(input.flowId))
      }
      else true
    
    /**
     * The closures read the lazy values, so the domain queries run only when the checker calls
     * them.
     */
    def clist:List[Constraint] = List(
      Constraint("flowIdExists", "failed:flowIdExists", () => flowIdExists, Nil),      
      Constraint("flowActiveOrPendingCancelled", "failed:flowActiveOrPendingCancelled", () => flowActiveOrPendingCancelled, Nil)
    )
    
    lazy val require:Map[String,String] = ConstraintsChecker.checkConstraints(clist)
    /**
     * Builds a new list on each call, but the lazy values it reads are computed once.
     */
    def failFirst():Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
    def forceCompute():Unit = {}
  }
  override def createPre(input:Input, domainLogicRef:DomainLogicRef) = Pre(input, domainLogicRef)
  
  class Post(input:Input, domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandPost
  {
    /**
     * No postconditions, so require comes from an empty constraint list.
     */
    lazy val require:Map[String,String] = ConstraintsChecker.checkConstraints(List())
  }
  override def createPost(domainLogicRef:DomainLogicRef, pre:Pre, output:Output, eventRaised:EventRaised) 
    = new Post(pre.input,domainLogicRef,pre,output,eventRaised)

  case class Output(                 
  ) extends CommandOutput
  {
    // JSON
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  object Output
  {
    // JSON
    implicit val jsonWrites = new Writes[Output]
    {
      // Output has no fields, so it serialises to an empty JSON object.
      def writes(me:Output) = Json.obj(          
        
      )
    }
  }

  /**
   * tagging sits in a second parameter list with a default, so EventRaised(comment) gets a new
   * Tagging.
   */
  class EventRaised(
    val comment:CommentAddedToFlow 
  )(val tagging:Tagging = new Tagging()) extends CommandEventRaised
  {
    val eventList:List[CommentAddedToFlow] = List(comment)
    
    /**
     * Unlike a case class copy, this keeps the current tagging, while withTagging replaces it.
     */
    def copy(comment:CommentAddedToFlow = this.comment) = new EventRaised(comment)(tagging)
    def withTagging(tag:Tagging) = new EventRaised(comment)(tag)
  }
  object EventRaised
  {
    def apply(comment:CommentAddedToFlow) = new EventRaised(comment)()
  }
  override def prod(pre:Pre, domainLogicRef:DomainLogicRef):(EventRaised, Output) = 
  {
    // The event comes from FlowCommandSetCode.addComment, using the checked Pre; the Output always
    // carries nothing.
    val ec = new FlowCommandSetCode(domainLogicRef).addComment( pre )    
    ( ec, Output( ) )
  }
  
  // API - typed
  def pre(f:(Pre => EventRaised)):(Pre => EventRaised) = f  
  /**
   * Adapts a function of Input into the Pre-based form that pre accepts.
   */
  def apply(f:(Input => EventRaised)):Pre => EventRaised  =  (pre:Pre) => f(pre.input)
}
