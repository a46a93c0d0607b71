/*
 * Defines the pull-for-team task command. An Input naming a team, flow, task and user is checked
 * by Pre. prod then runs it into an EventRaised carrying an optional TaskAllocated and an Output
 * with an optional task id, and Post checks the result. Pre's checks are lazy queries against the
 * domain logic reference, and several are chained so that a failed earlier check makes the later
 * ones pass. ActorFragment lets an actor run the whole command from a QMessage, either on the
 * actor's own thread or in a Future, and reply only when the message asks for an acknowledgement.
 */
package com.quamevex.valeydomain.commandset.task

import play.api.libs.json.{Json, JsObject, Writes}
import com.iteration3.smile.stream.{
StreamWriter,
Tagging
}
import com.iteration3.Smile
import scala.concurrent.{Future}
import scala.util.{Try, Success, Failure}
import com.iteration3.smile.common.{
Constraint,
ConstraintsChecker
} 
import com.iteration3.smile.domain.command.{
Command,
DomainStreamHandler,
CommandInput,
CommandPre,
CommandOutput,
CommandEventRaised,
CommandPost,
CommandQMessage
}
import com.iteration3.smile.{
Id, 
IdWrites
}

    
object PullForTeamCommand extends Command[PullForTeamCommandTypes] {
  val fqName = "ValeyDomain::Task.pullForTeam"

  import com.quamevex.valeydomain.ValeyDomainObject 
  import com.quamevex.valeystream.ValeyStreamWriter 
    import com.quamevex.valeystream.stream.{
      TaskAllocated
    }
  
    
import akka.actor.{Actor, Status}
import scala.concurrent.ExecutionContext.Implicits.global
  
  // ack decides whether the sender hears back: with false, neither the output nor a failure is
  // sent.
  case class QMessage(commandSet: TaskCommandSet, input: Input, ack: Boolean) extends CommandQMessage
    
  trait ActorFragment {
    this: Actor ⇒
      // Runs the command synchronously and catches any exception in Try, so it can be sent back as
      // Status.Failure, which an ask-style caller sees as a failed future.
      def act(actorMessage: QMessage) = {
        val t = Try {
          executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
        }
        if (actorMessage.ack)
          t match {
            case Success(output) ⇒ sender ! output
            case Failure(e)          ⇒ sender ! Status.Failure(e)
          
        }
      }      
    
      // Same contract as act, but the work runs on the global execution context, so the actor can
      // take its next message before this one finishes.
      def actInFuture(actorMessage: QMessage) = {
        val future = Future {
          executeAllTheWay(actorMessage.input, actorMessage.commandSet.domainLogicRef)
        } 
        // sender must be read here, on the actor's thread, because it refers to whatever message
        // the actor is handling at the moment it is called; read inside onComplete it could
        // address another actor.
        val recipient = sender
        if (actorMessage.ack)
        future onComplete {
          case Success(output) ⇒ recipient ! output
          case Failure(e)          ⇒ recipient ! Status.Failure(e)
        } 
      }
  }

    

  // toJson depends on the implicit writer in the companion below, and toString prints a null field
  // as "name=null" instead of throwing.
  case class Input(val teamCode: String, val fqFlowName: String, val taskName: String, val userName: String) extends CommandInput {
    
    
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString() = "PullForTeamCommand.Input(" + 
      (if(teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString()) + "," + 
      (if(fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString()) + "," + 
      (if(taskName == null) "taskName=null" else "taskName=" + taskName.toString()) + "," + 
      (if(userName == null) "userName=null" else "userName=" + userName.toString()) + ")"
  }
  
  object Input {

    implicit val jsonWrites = new Writes[Input] {
      override def writes(me: Input) = 
        Json.obj(
          "teamCode" -> Json.toJson(me.teamCode),
          "fqFlowName" -> Json.toJson(me.fqFlowName),
          "taskName" -> Json.toJson(me.taskName),
          "userName" -> Json.toJson(me.userName)
        )
    }
  
  }
    

  /**
  * Pre Class for Task's pullForTeam
  */
  case class Pre(input: Input, domainLogicRef: DomainLogicRef) extends CommandPre {

    
    /**
     * Needs a distribution role for the flow and task, because the Option from getDistributionRole
     * is opened with get, which throws when it is empty.
     */
    lazy val maxQSizeForUser = domainLogicRef.flowConnector.getMaxTaskSizeByRoleName(
                            input.userName,
                            input.teamCode,
                            ValeyDomainObject.getDistributionRole(
                              input.fqFlowName,
                              input.taskName
                            ).get
                          )
    lazy val usersTaskSize = domainLogicRef.userDomain.getNoOfActiveTasks(
                              input.userName,
                              input.fqFlowName,
                              input.taskName)
                          
    /**
     * Evaluates both counts now, so later reads of these lazy vals reuse the cached values instead
     * of querying again.
     */
    def forceCompute(): Unit = {
      maxQSizeForUser
      usersTaskSize                      
    } 
    
    lazy val flowNameExists = domainLogicRef.flowDomain.flowNameExists(
                          input.fqFlowName)
    // each check passes when the check before it already failed, so only the first failure is reported
    lazy val taskNameExists = if(flowNameExists)
                            domainLogicRef.taskDomain.taskNameExists(
                                input.fqFlowName, 
                                input.taskName)
                          else 
                            true
    lazy val taskNameDistribution = if(taskNameExists)
                            domainLogicRef.taskDomain.taskDistributionPulled(
                                input.fqFlowName, 
                                input.taskName
                               )
                          else 
                            true
    /**
     * This check and userCanPull are not chained to the ones above, so they are queried even when
     * the flow does not exist.
     */
    lazy val flowTeamCodeMatch = domainLogicRef.flowConnector.teamCodeExistForFlowName(
                            input.teamCode,
                            input.fqFlowName
                          )
    lazy val userCanPull = 
                      domainLogicRef.flowConnector.userCanWorkOnTask(
                            input.teamCode,
                            input.fqFlowName,
                            input.taskName,
                            input.userName
                          )
    /**
     * Passes only while the user holds fewer active tasks than the limit: with a limit of 5, four
     * active tasks pass and five fail. When the distribution check has already failed, it passes
     * without querying either count.
     */
    lazy val userMaxLimit = if(taskNameDistribution)
                      maxQSizeForUser > usersTaskSize
                    else
                    true
    
      
    /**
     * A def, so each call builds a new list, but the lazy vals behind it are computed only once.
     * For userMaxLimit the message depends on the result: when it fails, the text reports the
     * limit, for example "you have reached the max q of 5".
     */
    def clist: List[Constraint] = List[Constraint](
        Constraint(
          "flowNameExists",
          "failed:flowNameExists",
          () => flowNameExists,
          List[AnyRef](
            
          )
        ),
        Constraint(
          "taskNameExists",
          "failed:taskNameExists",
          () => taskNameExists,
          List[AnyRef](
            
          )
        ),
        Constraint(
          "taskNameDistribution",
          "failed:taskNameDistribution",
          () => taskNameDistribution,
          List[AnyRef](
            
          )
        ),
        Constraint(
          "flowTeamCodeMatch",
          "failed:flowTeamCodeMatch",
          () => flowTeamCodeMatch,
          List[AnyRef](
            
          )
        ),
        Constraint(
          "userCanPull",
          "failed:userCanPull",
          () => userCanPull,
          List[AnyRef](
            
          )
        ),
        Constraint(
          "userMaxLimit",
          if (userMaxLimit) "failed:userMaxLimit" else s"you have reached the max q of $maxQSizeForUser",
          () => userMaxLimit,
          List[AnyRef](
            
          )
        )
      )
    
    /**
     * require runs every constraint through the checker once and caches the result, while
     * failFirst asks the checker's fail-first mode for an optional message on every call.
     */
    lazy val require = ConstraintsChecker.checkConstraints(clist)
    
    def failFirst(): Option[String] = ConstraintsChecker.checkConstraintsFailFirst(clist)
    
  }
  
  /**
   * Command Output Class for Task's pullForTeam
   */
    
  case class Output(val taskId: Option[Id] = None) extends CommandOutput {
    
    
    
    /**
     * Serialized through the companion's writer, which puts taskId under the "taskId" key.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString() = "Output(" + 
      (if(taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + ")"
      
    
  }
  
  object Output {

    implicit val jsonWrites = new Writes[Output] {
      override def writes(me: Output) = 
        Json.obj(
          
            "taskId" -> Json.toJson(me.taskId)
          
        )
    }
  
  }
    
  /**
  * Command EventRaised Class for Task's pullForTeam
  */

class EventRaised(val allocated: Option[TaskAllocated] = None)(val tagging: Tagging = Tagging()) extends CommandEventRaised {
  
    
  /**
   * Holds exactly one element, the possibly empty allocation.
   */
  val eventList: List[Option[TaskAllocated]] = List(allocated)

    

  /**
   * copy keeps the current tagging, while withTagging keeps the allocation and replaces only the
   * tagging.
   */
  def copy(allocated: Option[TaskAllocated] = this.allocated) = new EventRaised(allocated)(tagging)

  def withTagging(tag: Tagging) = new EventRaised(allocated)(tag)
  
}

object EventRaised {
  /**
   * Lets callers write EventRaised(x) and get the default Tagging().
   */
  def apply(allocated: Option[TaskAllocated] = None) = new EventRaised(allocated)() 
}

  
  /**
   * Its constraint list is empty, so require checks nothing about the output or the events.
   */
  class Post(input: Input, domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandPost {
    
    lazy val require = {
      
      
      def clist = List[Constraint](
        
      )
          
          
      ConstraintsChecker.checkConstraints(clist)
    }
  }
  
    type DomainLogicRef = com.quamevex.valeydomain.commandset.task.DomainLogicRef
  
  /**
   * The handler is looked up by that name on first use, and a failed lookup is kept as a Failure
   * in the Try instead of being thrown.
   */
  lazy val streamHandler = Try {Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  
  /**
   * Delegates to the pullForTeam function of a TaskCommandSetCode built around the same domain
   * logic reference, passing it the checked Pre.
   */
  override def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = new TaskCommandSetCode(domainLogicRef).pullForTeam.apply(pre)   
  
  
  
  /**
   * pre returns its function unchanged, and apply wraps a function over Input so that it reads
   * pre.input. Both yield the Pre-based shape that prod applies.
   */
  def pre(f: (Pre) => (EventRaised, Output)): (Pre) => (EventRaised, Output) = {
    f
  }

  def apply(f: (Input) => (EventRaised, Output)): (Pre) => (EventRaised, Output) = {
    pre: Pre => f(pre.input)
  }
  
  
  
  def createDomainLogicRef = Smile.grab[DomainLogicRef]
  
  
  override def createPre(input: Input, domainLogicRef: DomainLogicRef) = Pre(input, domainLogicRef)
  
  
  
  /**
   * Post receives pre.input on its own as well as the whole Pre.
   */
  def createPost(domainLogicRef: DomainLogicRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Post(pre.input, domainLogicRef, pre, output, eventRaised)
  
}
