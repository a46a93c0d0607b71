/*
 * Defines the command that unsets a task's child flow net name. `createPre` pairs the input with a
 * domain logic reference from `Smile.grab`, and `Pre` checks that the parent flow and the task
 * both exist. `prod` hands `Pre` to `TaskCommandSetCode`, which produces the event; it is paired
 * with an always-empty `Output`. `Post` checks no constraints. `ActorFragment` runs
 * `executeAllTheWay` on a queued message, either inline or in a `Future`, and replies with the
 * result only when the message asks for an ack.
 */
package com.quamevex.valeydomain.commandset.task

import akka.actor.Status
import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._
import scala.concurrent.Future
import scala.util.{Failure, Success, Try}

// the actual command implementation
object UnsetChildFlowNetNameCommand extends Command[UnsetChildFlowNetNameCommandTypes] {
  val fqName = "ValeyDomain::Task.unsetChildFlowNetName"
  
  type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef

  /**
   * Returns the function unchanged; it only fixes the type as `Pre => EventRaised`.
   */
  def pre(f: Pre => EventRaised) = f
  
  // lets a command be written against the input alone
  def apply(f: Input => EventRaised): Pre => EventRaised = pre=>f(pre.input)  
    
  def prod(pre: Pre, domainLogicRef: DomainLogicRef) = 
    // Builds a tuple of the event from the domain code and an empty `Output`.
    new TaskCommandSetCode(domainLogicRef).unsetChildFlowNetName(pre) -> Output()
  
  def createDomainLogicRef = Smile.grab[DomainLogicRef]
  def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input,domainLogicRef)
  def createPost(
    domainLogicRef: DomainLogicRef, pre:Pre, output: Output, eventRaised: EventRaised
  ) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  
  /**
   * Wrapping the lookup in `Try` keeps a failed lookup as a `Failure` instead of throwing. Being
   * lazy, it runs only on first access.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
  
  case class QMessage(
    commandSet: TaskCommandSet, input: Input, ack: Boolean
  ) extends CommandQMessage
  
  case class Input (
    fqParentFlowName: String,
    taskName: String
  ) extends CommandInput {
    
    /**
     * Relies on the implicit `jsonWrites` in the companion, whose `writes` always returns a
     * `Json.obj`, so the cast holds.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    
    /**
     * Null fields print as "null" instead of throwing; for example, `Input(null,"t")` gives
     * "UnsetChildFlowNetNameCommand.Input(fqParentFlowName=null,taskName=t)".
     */
    override def toString(): String =
      "UnsetChildFlowNetNameCommand.Input(" +
        (if (fqParentFlowName == null) "fqParentFlowName=null" else "fqParentFlowName=" + fqParentFlowName.toString) +
        "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) +
        ")"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqParentFlowName" -> Json.toJson(me.fqParentFlowName),
        "taskName" -> Json.toJson(me.taskName)
      )
    }
  }
  
  case class Output (
  ) extends CommandOutput {
    
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }
  
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {
    
    // constraint definitions
    lazy val flowNameExists = 
      // Lazy, so the domain lookup runs once, the first time `clist` reads it.
      domainLogicRef.flowDomain.flowNameExists(input.fqParentFlowName)
		lazy val taskNameExists = 
			domainLogicRef.taskDomain.taskNameExists(
			  input.fqParentFlowName,
			  input.taskName
			)
			
    def forceCompute(): Unit = {}
		
		/**
		 * A `def`, so `require` and each `failFirst()` call build a new list, but the cached lazy
		 * values mean no lookup repeats.
		 */
		def clist = List(
		  new Constraint("flowNameExists","failed:flowNameExists",flowNameExists,Nil),
		  new Constraint("taskNameExists","failed:taskNameExists",taskNameExists,Nil)
		)
  	
  	// Checks every constraint once and caches the result, while `failFirst` stops at the first
  	// failing one.
  	lazy val require = ConstraintsChecker.checkConstraints(clist:_*)
  	def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist:_*)
  }
  
  class Post(
    input: Input,
    domainLogicRef: DomainLogicRef,
    pre: Pre, 
    output:Output, 
    eventRaised: EventRaised    
  ) extends CommandPost {
    
    /**
     * An empty constraint list is checked, so post-conditions add no failures.
     */
    lazy val require = {
      // no post constraints
      def clist: List[Constraint] = Nil
      ConstraintsChecker.checkConstraints(clist:_*)
    }
  }
  
  /**
   * `tagging` sits in a second parameter list, so `copy` keeps the current tagging while
   * `withTagging` replaces it; `eventList` always holds one event.
   */
  class EventRaised (
    val netUnset: com.quamevex.valeystream.stream.TaskChildFlowNetUnset
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    def copy(
      netUnset: com.quamevex.valeystream.stream.TaskChildFlowNetUnset = netUnset
    ) = new EventRaised(netUnset)(tagging)
  
    def withTagging(tag: Tagging) = new EventRaised (
      netUnset
    )(tag)
    
    val eventList = List(netUnset)
  }
  object EventRaised {
    def apply(
      netUnset: com.quamevex.valeystream.stream.TaskChildFlowNetUnset
    ) = new EventRaised(netUnset)()
  }
  
  trait ActorFragment {
    self: akka.actor.Actor =>
    
    // runs the command and replies to the sender when an ack is requested
    def act (
      actorMessage: QMessage
    ): Unit = {
      val output = 
        // `Try` turns a thrown failure into a value. When `ack` is false the outcome, including
        // any failure, is dropped.
        Try(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      
      if (actorMessage.ack) {
        output match {
          case Success(output) => sender() ! output
          case Failure(e) => sender() ! Status.Failure(e)
        }        
      } 
    }
    
    // runs the command in a future and replies to the original sender when an ack is requested
    import scala.concurrent.ExecutionContext.Implicits.global
    def actInFuture (
      actorMessage: QMessage
    ): Unit = {
      val output = Future(executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef))
      
      // `sender()` is read before the future completes, because inside `onComplete` it may refer
      // to a later message's sender.
      val recipient = sender()
      if (actorMessage.ack) {
        output onComplete {
          case Success(output) => recipient ! output
          case Failure(e) => recipient ! Status.Failure(e)
        }
      }      
    }
  }  
}

/**
 * Binds the abstract types of `CommandTypes` to this command's nested classes.
 */
trait UnsetChildFlowNetNameCommandTypes 
  extends CommandTypes {
  type Input = 
    UnsetChildFlowNetNameCommand.Input
  type Output = 
    UnsetChildFlowNetNameCommand.Output
  type EventRaised = UnsetChildFlowNetNameCommand.EventRaised
  type DomainLogicRef = 
    com.quamevex.valeydomain.commandset.task.DomainLogicRef
  type Pre = 
    UnsetChildFlowNetNameCommand.Pre
  type Post = 
    UnsetChildFlowNetNameCommand.Post
}
