/*
 * Defines the command that removes a tag from a task, built on the generic Command framework.
 * QMessage carries a TaskCommandSet, the Input and an ack flag to an actor that mixes in
 * ActorFragment, which runs the command either on the actor's thread or in a Future. Pre lazily
 * checks that the task id exists; prod hands the Pre to TaskCommandSetCode.removeTag, which yields
 * the EventRaised, and pairs it with an empty Output. EventRaised wraps one TaskTagRemoved event
 * together with a Tagging, and the companion Writes back the toJson methods.
 */
package com.quamevex.valeydomain.commandset.task


import akka.actor.Status
import play.api.libs.json._

import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.{Try, Success, Failure}

import com.iteration3.Smile
import com.iteration3.smile.{Id, IdWrites}
import com.iteration3.smile.common.{Constraint, ConstraintsChecker}
import com.iteration3.smile.domain.command.{
  Command,
  CommandInput,
  CommandOutput,
  CommandPre,
  CommandPost,
  CommandQMessage,
  CommandEventRaised,
  DomainStreamHandler
}

import com.iteration3.smile.stream.{
  StreamWriter,
  Tagging
}

import com.quamevex.valeystream.stream.TaskTagRemoved


object RemoveTagCommand extends Command[RemoveTagCommandTypes] {
  

  // ============================================
  //
  // Actor Message
  //
  // ============================================
  
  
  case class QMessage(
   commandSet: TaskCommandSet,
    input: Input,
      ack: Boolean
  ) extends CommandQMessage
  

  // ============================================
  //
  // Actor
  //
  // ============================================
  
  
  trait ActorFragment {
    // The self-type limits this trait to actors, which is what makes sender() available to both
    // methods.
    this: akka.actor.Actor =>

    /**
     * Runs the command synchronously and blocks the actor until it finishes; when ack is false the
     * outcome, including any exception, is dropped.
     */
    def act(actorMessage: QMessage) {
      // Try turns any exception thrown by executeAllTheWay into a value, so a failure becomes a
      // reply rather than an actor crash.
      val t = Try(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      if (actorMessage.ack) {
        t match {
          case Success(output) => sender() ! output
          // Status.Failure makes an ask-based caller's future fail with e instead of waiting for a
          // timeout.
          case Failure(e) => sender() ! Status.Failure(e)
        }
       }
     }

    /**
     * Runs the command on the global execution context, so the actor can take its next message
     * before this one finishes.
     */
    def actInFuture(actorMessage: QMessage) {
      val future = Future(executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef))
      // capture the sender now; it is no longer valid when the future completes
      val recipient = sender() 
      if (actorMessage.ack) {
        future.onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
       }
    }
  }
  
  
  // ============================================
  // 
  // Domain Logic Reference
  //  
  // ============================================ 
  
  
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  
  
  // ============================================
  //
  // Implementations
  //
  // ============================================
  
  
  def createDomainLogicRef = Smile.grab[DomainLogicRef]
  
  /**
   * Building Pre queries nothing; lookups start only when its lazy vals are read.
   */
  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
  
  
  /**
   * Post takes its input from pre rather than from a separate argument, so both always see the
   * same Input.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = 
    new Post(pre.input, domainLogicRef, pre, output, eventRaised)

  
  // ============================================
  // 
  // Input
  //
  // ============================================   
  
  
  case class Input(
    taskId: Id,
    key: String
  ) extends CommandInput {
    /**
     * Relies on the implicit Input.jsonWrites below; the cast holds because that writer builds a
     * JsObject.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Null fields print instead of throwing, e.g. Input(null, "urgent") gives
     * RemoveTagCommand.Input(taskId=null,key=urgent).
     */
    override def toString = s"""RemoveTagCommand.Input(${if (taskId == null) "taskId=null" else "taskId=" + taskId.toString},${if (key == null) "key=null" else "key=" + key.toString})"""
  } 
  
  
  // ============================================
  // 
  // Pre
  //
  // ============================================      
  
          
  case class Pre(
    input: Input,
    domainLogicRef: DomainLogicRef
  ) extends CommandPre {

    /**
     * Empty because the only computed value, taskIdExists, is a lazy val that runs once the
     * constraint is checked.
     */
    def forceCompute() {
    }
    
    // ------------------------------------------
    // Computed
    // ------------------------------------------  
    
    lazy val taskIdExists = domainLogicRef.taskDomain.taskIdExists(input.taskId)
    
    // ------------------------------------------
    // Constraints
    // ------------------------------------------  
    
    def clist = List(
      new Constraint("taskIdExists", s"failed:taskIdExists", () => taskIdExists, Nil)
    )                                                                               
    
    /**
     * clist is rebuilt on every call, but each copy reads the same lazy taskIdExists, so the
     * domain lookup runs at most once per Pre.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    /**
     * Unlike require, this is a def, so each call checks the constraints again.
     */
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)      
  }  
  
  /**
   * Identity helper that lets a lambda be typed as Pre => EventRaised.
   */
  def pre(f: Pre => EventRaised) = f
  
  
  /**
   * Lifts a function that needs only the Input into Pre => EventRaised, ignoring the Pre's
   * computed values.
   */
  def apply(f: Input => EventRaised) =
    (pre: Pre) => f(pre.input)
  
  
  // ============================================
  // 
  // EventRaised 
  //
  // ============================================       
  
  
  class EventRaised (
    val tagRemoved: TaskTagRemoved
  )(
    override val tagging: Tagging = new Tagging
  ) extends CommandEventRaised {

    /**
     * Keeps the current tagging; the constructor default would otherwise create a fresh Tagging.
     */
    def copy (
      tagRemoved: TaskTagRemoved = this.tagRemoved
    ) = new EventRaised(tagRemoved)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(tagRemoved)(tag)
    
    /**
     * Holds exactly one event, the removal.
     */
    val eventList: List[TaskTagRemoved] = List(
      tagRemoved
    )
  } 
  
  
  /**
   * Needed because EventRaised is a plain class; this factory fills the second parameter list with
   * a new Tagging.
   */
  object EventRaised {
    def apply(
      tagRemoved: TaskTagRemoved
    ) = new EventRaised(tagRemoved)()
  }  
           
  // ============================================
  // 
  // Post
  //
  // ============================================              
  
  
  class Post  (
    input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandPost {
    /**
     * There are no post-conditions, so an empty list is checked.
     */
    lazy val require = {
      ConstraintsChecker.checkConstraints(Nil)
    }
  }      

  
  // ============================================
  // 
  // Output 
  //
  // ============================================         
  
  case class Output() extends CommandOutput {
    /**
     * Output has no fields, so it serializes to an empty object.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = s"""Output()"""
  } 
  
  
  // ---------------------------------------------
  // Json Conversions
  // --------------------------------------------- 
  
     
  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "key" -> Json.toJson(me.key)
      )
    }       
  }
  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }       
  }  
  
  
  // ============================================
  // 
  // Computation
  //
  // ============================================  
  
  def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
    // removeTag gets the whole Pre, so it can use the validated input.
    new TaskCommandSetCode(domainLogicRef).removeTag(pre)  -> Output()
  } 
  
  // ============================================
  //
  // Stream handler
  //
  // ============================================
    
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  
  // ============================================
  //
  // Stream Writer
  //
  // ============================================  
  
    
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)  
  
  
  // ============================================
  // 
  // Name of Command
  //
  // ============================================  
  
  val fqName = "ValeyDomain::Task.removeTag"
}
