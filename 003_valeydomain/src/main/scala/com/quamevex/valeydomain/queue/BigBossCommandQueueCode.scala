/*
 * Routes flow and task commands and stream events to child actors, one per flow or task
 * definition, and creates each child the first time a message needs it. The companion object
 * builds the Props for the child actor kinds and defines the lookup exceptions. The actor keeps
 * maps from fully qualified names to child refs, plus caches from flow or task ids to refs and
 * names. receive first copies listener-tagged events to listener and timeout actors, then
 * meReceive forwards the message, and it turns lookup failures on commands into Status.Failure
 * replies. preStart subscribes to stream events, replays the persisted backlog and eagerly starts
 * children for persisted work; GracefulStop poisons every child, persists incoming events to the
 * backlog and stops the actor once the last watched child has terminated.
 */
package com.quamevex.valeydomain.queue

import akka.actor.{ActorRef, PoisonPill, Props, Terminated}
import com.quamevex.valey.enums.TaskType
import com.iteration3.smile.domain.command.CommandQMessage
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command.CommandRequireException
import akka.actor.Status
import com.iteration3.smile.flow.Flow
import com.iteration3.smile.flow.Task
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeystream.stream.ValeyStreamEvent
import com.quamevex.valeymongo.backlogevententry.BacklogEventEntryWriter
import com.quamevex.valeymongo.backlogevententry.BacklogEventEntryRow
import com.quamevex.valeymongo.backlogevententry.BacklogEventEntryQuery
import scala.util.control.NonFatal
import com.quamevex.valeystream.stream.ValeyStreamEventResolver
import com.quamevex.valeydomain.spi.FlowRepo

import scala.collection.mutable.{Map => MMap}
import com.quamevex.valeydomain.commandset.flow.CreateCommand
import com.quamevex.valeydomain.commandset.flow.ResetCommand
import com.quamevex.valeydomain.commandset.flow.ForceCompleteCommand
import com.quamevex.valeydomain.commandset.task.CompleteCommand
import com.quamevex.valeydomain.commandset.flow.RecheckCommand
import com.quamevex.valeydomain.commandset.flow.CancelCommand
import com.quamevex.valeydomain.commandset.flow.CancelIfPossibleCommand
import com.quamevex.valeydomain.commandset.flow.AddCommentCommand
import com.quamevex.valeydomain.commandset.task.ChangePriorityCommand
import com.quamevex.valeydomain.commandset.flow.AddTagCommand
import com.quamevex.valeydomain.commandset.flow.RemoveTagCommand
import com.quamevex.valeydomain.commandset.flow.RemoveTagValueCommand
import com.quamevex.valeydomain.commandset.task.StartCommand
import com.quamevex.valeydomain.commandset.task.StartNextCommand
import com.quamevex.valeydomain.commandset.task.PullCommand
import com.quamevex.valeydomain.commandset.task.DeallocateCommand
import com.quamevex.valeydomain.commandset.task.SuspendCommand
import com.quamevex.valeydomain.commandset.task.ResumeCommand
import com.quamevex.valeydomain.commandset.task.PullForTeamCommand
import com.quamevex.valeydomain.commandset.task.AssignCommand
import com.quamevex.valeydomain.commandset.task.ReassignCommand
import com.quamevex.valeydomain.commandset.task.NextInlineCommand
import com.quamevex.valeydomain.commandset.task.NextInlineForTeamCommand
import com.quamevex.valeydomain.commandset.task.PullTaskCommand
import com.quamevex.valeydomain.commandset.task.RaiseExceptionCommand
import com.quamevex.valeydomain.commandset.task.SaveCommand
import com.quamevex.valeydomain.commandset.task.RetryCommand
import com.quamevex.valeydomain.commandset.task.SaveAndCompleteCommand
import com.quamevex.valeydomain.commandset.task.RescueCommand
import com.quamevex.valeydomain.commandset.task.ProceedCommand
import com.quamevex.valeydomain.commandset.flow.FireConnectorIfPossibleCommand
import com.iteration3.smile.flow.ManualTask
import com.iteration3.smile.flow.SelfTask
import com.iteration3.smile.flow.ProcessorTask
import com.iteration3.smile.flow.Register
import com.iteration3.smile.flow.StartTask
import com.iteration3.smile.flow.FindStartedTaskList
import com.iteration3.smile.flow.SaveTask
import com.iteration3.smile.flow.ExceptionInTask
import com.iteration3.smile.flow.CompleteTaskIfPossible
import com.iteration3.smile.flow.GiveMeWork
import com.quamevex.valeydomain.commandset.flow.StallAllCommand
import com.quamevex.valeydomain.commandset.flow.StallCommand
import com.quamevex.valeydomain.commandset.flow.ReleaseAllCommand
import com.quamevex.valeydomain.commandset.flow.ReleaseCommand
import com.quamevex.valeydomain.commandset.flow.ReleaseOneCommand
import com.quamevex.valeydomain.commandset.flow.SetDefaultNetNameCommand
import com.quamevex.valeydomain.commandset.flow.UnsetDefaultNetNameCommand
import com.quamevex.valeydomain.commandset.task.SetChildFlowNetNameCommand
import com.quamevex.valeydomain.commandset.task.UnsetChildFlowNetNameCommand
import com.quamevex.valeydomain.custom.FlowListenerActor
import com.quamevex.valeydomain.custom.TaskListenerActor
import com.quamevex.valeydomain.custom.FlowTimeoutActor
import com.quamevex.valeydomain.custom.TaskTimeoutActor
import com.quamevex.valeydomain.custom.SelfTaskActor
import com.quamevex.valeydomain.custom.WorkerTaskActor
import com.quamevex.valeydomain.custom.MiTaskActor
import com.quamevex.valeydomain.custom.FlowActor
import com.quamevex.valeydomain.custom.ManualTaskActor
import com.quamevex.valeydomain.custom.FlowTaskActor
import com.quamevex.valeydomain.custom.DeferredTaskActor
import com.quamevex.valeydomain.custom.RegisterWorker
import com.iteration3.smile.flow.NopTask
import com.quamevex.valeystream.stream.ChildFlowCancelled
import com.quamevex.valeystream.stream.ChildFlowCompleted
import com.quamevex.valeystream.stream.ChildFlowForceCompleted
import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.ChildTaskCompleted
import com.quamevex.valeystream.stream.ChildTaskForceCompleted
import com.quamevex.valeystream.stream.FireConnectorRequested
import com.quamevex.valeystream.stream.FlowCancelRequested
import com.quamevex.valeystream.stream.FlowCancelled
import com.quamevex.valeystream.stream.FlowCompleted
import com.quamevex.valeystream.stream.FlowCreateRequested
import com.quamevex.valeystream.stream.FlowCreated
import com.quamevex.valeystream.stream.FlowEnded
import com.quamevex.valeystream.stream.FlowForceCompleted
import com.quamevex.valeystream.stream.FlowListenerEventTag
import com.quamevex.valeystream.stream.FlowListenerFinished
import com.quamevex.valeystream.stream.FlowPriorityChangeRequested
import com.quamevex.valeystream.stream.FlowReset
import com.quamevex.valeystream.stream.FlowResetRequested
import com.quamevex.valeystream.stream.FlowResetRequestedInternal
import com.quamevex.valeystream.stream.ForceFireConnectorRequested
import com.quamevex.valeystream.stream.NoChildFound
import com.quamevex.valeystream.stream.NopTaskFound
import com.quamevex.valeystream.stream.OutboundConnectorEnabled
import com.quamevex.valeystream.stream.ResourceUnavailble
import com.quamevex.valeystream.stream.SkippedTaskFound
import com.quamevex.valeystream.stream.TaskAllocated
import com.quamevex.valeystream.stream.TaskCancelRequested
import com.quamevex.valeystream.stream.TaskCancelled
import com.quamevex.valeystream.stream.TaskCompleted
import com.quamevex.valeystream.stream.TaskCreateRequested
import com.quamevex.valeystream.stream.TaskCreated
import com.quamevex.valeystream.stream.TaskDeallocated
import com.quamevex.valeystream.stream.TaskDeferred
import com.quamevex.valeystream.stream.TaskEnded
import com.quamevex.valeystream.stream.TaskExecutionException
import com.quamevex.valeystream.stream.TaskForceCompleted
import com.quamevex.valeystream.stream.TaskListenerEventTag
import com.quamevex.valeystream.stream.TaskOutputSaved
import com.quamevex.valeystream.stream.TaskPriorityChangeRequested
import com.quamevex.valeystream.stream.TaskProceedRequested
import com.quamevex.valeystream.stream.TaskRequestToCompleteIfPossible
import com.quamevex.valeystream.stream.TaskRescueRequested
import com.quamevex.valeystream.stream.TaskReset
import com.quamevex.valeystream.stream.TaskResetRequestedInternal
import com.quamevex.valeystream.stream.TaskRetryRequested
import com.quamevex.valeystream.stream.TaskStarted
import com.quamevex.valeystream.stream.TaskToBePulled

/**
 * Props factories for every child kind, plus the exceptions that getFlowActor and getTaskActor
 * throw when an id or name cannot be resolved.
 */
object BigBossCommandQueueCode {

  /**
   * Used by getFlowListenerActor, which names the child "FlowListener-<fqFlowName>" so that
   * removeActor can recognise it by prefix on Terminated.
   */
  def createFlowListenerActorProps(flow: Flow): Props = {
    Smile.actorSystem.normalizeProps(Props(new FlowListenerActor(flow)))
  }
  
  def createTaskListenerActorProps(task: Task): Props = {
    Smile.actorSystem.normalizeProps(Props(new TaskListenerActor(task)))
  }

  /**
   * Used by getFlowTimeoutActor under the name "FlowTimeout-<fqFlowName>"; removeActor depends on
   * that prefix.
   */
  def createFlowTimeoutActorProps(flow: Flow): Props = {
    Smile.actorSystem.normalizeProps(Props(new FlowTimeoutActor(flow)))
  }
  
  def createTaskTimeoutActorProps(task: Task): Props = {
    Smile.actorSystem.normalizeProps(Props(new TaskTimeoutActor(task)))
  }
  
  /**
   * Picks the actor class from the task's type id. For example, a task whose id resolves to
   * TaskType.NOP gets a DeferredTaskActor, which fits startDeferredTaskActors only starting
   * NopTask definitions. The match has no default case, so any other TaskType value raises a
   * MatchError inside getTaskActor.
   */
  def createTaskActorProps(task: Task): Props = {

    val taskType = TaskType.withId(task.taskType)
    val props: Props = taskType match {
      case TaskType.SELF      => Props(new SelfTaskActor(task))
      case TaskType.PROCESSOR => Props(new WorkerTaskActor(task))
      case TaskType.MI        => Props(new MiTaskActor(task))
      case TaskType.FLOW      => Props(new FlowTaskActor(task))
      case TaskType.NOP       => Props(new DeferredTaskActor(task))
      case TaskType.MANUAL    => Props(new ManualTaskActor(task))
    }
    Smile.actorSystem.normalizeProps(props)
  }

  /**
   * Always a FlowActor, whatever the flow; getFlowActor names it "Flow-<fqName>".
   */
  def createFlowActorProps(flow: Flow): Props =
    Smile.actorSystem.normalizeProps(Props(new FlowActor(flow)))

  /**
   * When received in active mode, meReceive prints actorDetails to standard output; it sends no
   * reply.
   */
  case object ProvideActorSize
  
  /**
   * All four extend RuntimeException, so they are NonFatal. receive matches them by extractor and,
   * only when the failing message is a CommandQMessage, replies with a CommandRequireException
   * keyed flowIdExists, flowNameExists, taskIdExists or taskNameExists.
   */
  case class FlowIdNotFoundException(flowId: Id)        extends RuntimeException
  case class FlowNameNotFoundException(fqFlowName: String)   extends RuntimeException
  case class TaskIdNotFoundException(taskId: Id)        extends RuntimeException
  case class TaskNameNotFoundException(fqTaskName: String)   extends RuntimeException

}

/**
 * This actor creates and maintains pools (maps) of flow and task actors on demand.
 * It receives all flow and task commands (messages) and stream events and routes them
 * to the appropriate flow or task actor for further processing.
 */

// actors will be sent a Terminated(actor) message when watched actor is terminated.
class BigBossCommandQueueCode extends BigBossCommandQueue.CodeActor {
  import BigBossCommandQueueCode._
  
  /**
   * One child per definition, keyed by fully qualified name, not one per flow or task instance. An
   * entry is added only when its child is created and watched, and removeActor deletes it only
   * after Terminated, so the map and the live child names stay in step.
   */
  private val flowFqNameActorMap = MMap.empty[String, ActorRef]
  private val taskFqNameActorMap = MMap.empty[String, ActorRef]
  
  /**
   * Shortcut caches from instance id to the shared definition actor. They are filled only when a
   * lookup arrives with an id, and they are emptied only by FlowEnded and TaskEnded through
   * removeFlowActor and removeTaskActor.
   */
  private var flowIdActorMap : Map[Id, ActorRef] = Map.empty
  private var taskIdActorMap : Map[Id, ActorRef] = Map.empty
        
  /**
   * Id to fully qualified name. The listener and timeout lookups by id read only these maps, so an
   * id that has never gone through getFlowActor or getTaskActor yields None there and nothing is
   * forwarded.
   */
  private var flowIdFqFlowNameMap : Map[Id, String] = Map.empty
  private var taskIdFqTaskNameMap : Map[Id, String] = Map.empty
  
  /**
   * Resolves in this order: the id cache, then the given name, otherwise the name from FlowRepo,
   * then the flow definition, and finally the existing or new child. Example: the first
   * ResetCommand for id 42 misses the cache, FlowRepo returns "sales.order", "Flow-sales.order" is
   * created or reused, and 42 is cached; the next command for 42 returns at the cache check
   * without touching the repository.
   */
  private def getFlowActor(mayBeFlowId: Option[Id] = None, mayBeFqFlowName: Option[String] = None): ActorRef = {
    val foundActorRef = mayBeFlowId.flatMap(flowIdActorMap.get)
    if (foundActorRef.isDefined) return foundActorRef.get

    // Neither key was given. This is a plain RuntimeException, not one of the NotFound exceptions,
    // so receive only logs it in the NonFatal branch and sends no reply.
    if (mayBeFlowId.isEmpty && mayBeFqFlowName.isEmpty)
      throw new scala.RuntimeException("Hello, Are you a philosopher!")

    // A given name takes priority over the id, so when both are supplied, as with
    // FlowCreateRequested, FlowRepo is not consulted. The id is still cached afterwards.
    val fqFlowName = mayBeFqFlowName match {
      case Some(flowName) => flowName
      // FlowRepo returns an Option. None becomes FlowIdNotFoundException, which a command sender
      // receives as a flowIdExists failure.
      case None           => Smile.grab[FlowRepo].getFqFlowNameOnly(mayBeFlowId.get).getOrElse(throw FlowIdNotFoundException(mayBeFlowId.get))
    }

    // The stored or given name must still have a loaded definition. If it does not,
    // FlowNameNotFoundException is thrown before any child or cache entry is made.
    val flow = Flow.findFlow(fqFlowName).getOrElse(throw FlowNameNotFoundException(fqFlowName))

    // getOrElseUpdate runs the block only when the name is absent, so actorOf runs once per live
    // child. Creating a second child under a name still in use would be rejected by Akka, which is
    // why entries are dropped only on Terminated.
    val actorRef = flowFqNameActorMap.getOrElseUpdate(flow.fqName, {
      val flowActorRef = context.actorOf(createFlowActorProps(flow), s"Flow-${flow.fqName}")
      // Watching is what makes Terminated arrive, and Terminated drives both removeActor and the
      // shutdown countdown in shutDownModeInternal.
      context.watch(flowActorRef)
      appLogger.info(s"Actor Created flowActor ${flow.fqName}")
      flowActorRef
    })
    
    // if flowId is given store the actor ref to the same flow for later optimization
    mayBeFlowId.foreach { flowId =>
      // Both caches are keyed by the same id. getFlowListenerActor and getFlowTimeoutActor by id
      // need the name; later routing needs the ref.
      flowIdFqFlowNameMap += (flowId -> flow.fqName)      
      flowIdActorMap += (flowId -> actorRef)
    }

    actorRef
  }
  
  /**
   * Same resolution order as getFlowActor, applied to tasks. Names have the form
   * "<fqFlowName>.<taskName>", for example "sales.order.approve", which produces the child
   * "Task-sales.order.approve".
   */
  private def getTaskActor(mayBeTaskId: Option[Id] = None, mayBeFqTaskName: Option[String] = None): ActorRef = {

    val foundActorRef = mayBeTaskId.flatMap(taskIdActorMap.get)
    if (foundActorRef.isDefined) return foundActorRef.get

    // Plain RuntimeException, so receive only logs it and gives no command reply.
    if (mayBeTaskId.isEmpty && mayBeFqTaskName.isEmpty)
      throw new scala.RuntimeException("Hello, Are you a philosopher!")

    val fqTaskName = mayBeFqTaskName match {
      case Some(taskName) => taskName
      // Unknown task id becomes TaskIdNotFoundException, which command senders receive as a
      // taskIdExists failure.
      case None           => Smile.grab[FlowRepo].getFqTaskNameOnly(mayBeTaskId.get).getOrElse(throw TaskIdNotFoundException(mayBeTaskId.get))
    }

    val task = Task.findTask(fqTaskName).getOrElse(throw TaskNameNotFoundException(fqTaskName))

    // Creates the child only when no child exists for the name. Its class comes from
    // createTaskActorProps, so the task's type fixes the actor kind for as long as the child
    // lives.
    val actorRef = taskFqNameActorMap.getOrElseUpdate(task.fqName, {
      val taskActorRef = context.actorOf(createTaskActorProps(task), s"Task-${task.fqName}")
      context.watch(taskActorRef)
      appLogger.info(s"Actor Created TaskActor ${task.fqName}")
      taskActorRef
    })
    
    // if taskId is given store the actor ref to the same task for later optimization
    mayBeTaskId.foreach { taskId =>
      // Caching here lets TaskListenerEventTag events, which carry only a taskId, find their
      // listener and timeout actors.
      taskIdFqTaskNameMap += (taskId -> task.fqName)      
      taskIdActorMap += (taskId -> actorRef)
    }
    actorRef    
  }
  
  /**
   * Called on Terminated. It maps the child's name prefix back to its owning map and key, and
   * names that match no prefix are ignored. The prefixes do not overlap: "FlowListener-x" fails
   * startsWith("Flow-") because its fifth character is 'L', not '-'.
   */
  private def removeActor(actorRef: ActorRef): Unit = {
    
    val actorName = actorRef.path.name
    actorName match {
      case flowActorName if (actorName.startsWith("Flow-")) => {
        
        // Takes the text after the first '-'. For example, "Flow-sales.order" gives
        // "sales.order".
        val fqFlowName = actorName.split("-", 2)(1)
        // Only the name map is cleared here. Id cache entries that point to the terminated ref
        // remain until the matching FlowEnded or TaskEnded arrives.
        flowFqNameActorMap -= fqFlowName      
        appLogger.info(s"removed FlowActor for $fqFlowName : $actorDetails")
      }
      case taskActorName if (actorName.startsWith("Task-")) => {
        // The limit of 2 keeps any later dashes in the name. For example, "Task-a.b-c.d" yields
        // "a.b-c.d".
        val fqTaskName = actorName.split("-", 2)(1)
        taskFqNameActorMap -= fqTaskName      
        appLogger.info(s"removed TaskActor for $fqTaskName : $actorDetails")
      }
      case flowActorName if (actorName.startsWith("FlowListener-")) => {
        val fqFlowName = actorName.split("-", 2)(1)
        flowFqNameListenerActorMap -= fqFlowName
        appLogger.info(s"removed FlowListenerActor for $fqFlowName : $actorDetails")
      }
      case taskActorName if (actorName.startsWith("TaskListener-")) => {
        val fqTaskName = actorName.split("-", 2)(1)
        taskFqNameListenerActorMap -= fqTaskName
        appLogger.info(s"removed TaskListenerActor for $fqTaskName : $actorDetails")
      }  
      case flowActorName if (actorName.startsWith("FlowTimeout-")) => {
        val fqFlowName = actorName.split("-", 2)(1)
        flowFqNameTimeoutActorMap -= fqFlowName
        appLogger.info(s"removed FlowTimeoutActor for $fqFlowName : $actorDetails")
      }
      case taskActorName if (actorName.startsWith("TaskTimeout-")) => {
        val fqTaskName = actorName.split("-", 2)(1)
        taskFqNameTimeoutActorMap -= fqTaskName
        appLogger.info(s"removed TaskTimeoutActor for $fqTaskName : $actorDetails")
      }
      case _ =>
    }
  }
  
  /**
   * Log text only. With flow actors a and b, one flow listener and no task actors it gives
   * "FA(a,b)/1, TA()/0", although the order of names follows the map's iteration order. Timeout
   * maps are counted by noActivity but not shown here.
   */
  private def actorDetails = {
    if (noActivity) "Free from Flow and Task Actors" else {
      val fa = s"FA(${flowFqNameActorMap.keySet.mkString(",")})/${flowFqNameListenerActorMap.size}"
      val ta = s"TA(${taskFqNameActorMap.keySet.mkString(",")})/${taskFqNameListenerActorMap.size}"
      fa + ", " + ta
    }
  }
  
  /**
   * Removes only the id shortcuts. The definition's child actor stays alive, because other
   * instances of the same flow share it.
   */
  private def removeFlowActor(flowId: Id): Unit = {

    flowIdActorMap -= flowId
    flowIdFqFlowNameMap -= flowId
  }

  private def removeTaskActor(taskId: Id): Unit = {

    taskIdActorMap -= taskId
    taskIdFqTaskNameMap -= taskId
  }

  /**
   * When there are no children it stops at once. Otherwise it sends PoisonPill to every child and
   * switches to shutDownModeInternal, which counts down the Terminated messages. PoisonPill is
   * handled in mailbox order, so each child first processes messages it had already received.
   */
  private def shutterDown(): Unit = {

    if (noActivity) {
      context.stop(self)
      appLogger.info(s"BigBossCommandQ: shut down completed")
    } else {
      appLogger.info(s"BigBossCommandQ: switching to shutdown mode : $actorDetails")
      flowFqNameActorMap.values.foreach { actorRef => actorRef ! PoisonPill }
      taskFqNameActorMap.values.foreach { actorRef => actorRef ! PoisonPill }
      
      taskFqNameListenerActorMap.values.foreach { actorRef => actorRef ! PoisonPill }
      flowFqNameListenerActorMap.values.foreach { actorRef => actorRef ! PoisonPill }      
      flowFqNameTimeoutActorMap.values.foreach { actorRef => actorRef ! PoisonPill }
      taskFqNameTimeoutActorMap.values.foreach { actorRef => actorRef ! PoisonPill }
      
      
      // From here on, commands and GracefulStop match no case and go unhandled; only stream events
      // and Terminated are handled.
      context.become(shutDownModeInternal)
    }
  }

  /**
   * Receive used during shutdown. Events are stored rather than routed, because their target
   * children are stopping; loadBacklog replays them at the next preStart.
   */
  private def shutDownModeInternal: Receive = {
    
    case event: ValeyStreamEvent =>
      // Keeps etype together with the payload because ValeyStreamEventResolver.resolveEvent needs
      // both to rebuild the event later.
      val backlogEventEntryRow = BacklogEventEntryRow(etype = event.etype, payload = event.payloadData)
      BacklogEventEntryWriter().insert(backlogEventEntryRow)
      appLogger.info(s"save the $event to the db :")
      
    case Terminated(actorRef)               => {
      
      removeActor(actorRef)
      
      // Checked after every removal, so the actor stops on the Terminated that empties the last of
      // the six maps.
      if (noActivity) {
        context.stop(self)
        appLogger.info(s"BigBossCommandQ: shut down completed")
      }
    }
  }
  
  /**
   * True when all six name-keyed maps are empty; the id caches are not considered. Both
   * shutterDown and the Terminated handler use it to decide when to stop.
   */
  def noActivity = flowFqNameActorMap.isEmpty && 
                    taskFqNameActorMap.isEmpty &&
                    taskFqNameListenerActorMap.isEmpty && 
                    flowFqNameListenerActorMap.isEmpty &&
                    flowFqNameTimeoutActorMap.isEmpty && 
                    taskFqNameTimeoutActorMap.isEmpty
  
  import BigBossCommandQueue._

  /**
   * Active receive. GracefulStop is checked first; other messages are handled only if meReceive
   * defines them, and the rest go unhandled. Inside try, listener and timeout forwarding runs
   * before routing, so an exception there skips meReceive for that message.
   */
  override def receive = {

    case GracefulStop           => shutterDown()
    case e if meReceive.isDefinedAt(e) =>
      try {
        
        e match {
          // Looks up by name because a new flow's id is not cached until meReceive routes this
          // event by flowId. A flow without a listener or timeout gives None, and nothing is sent.
          case e: FlowCreated        => {getFlowListenerActor(e.fqFlowName).foreach(_.tell(e, self)); getFlowTimeoutActor(e.fqFlowName).foreach(_.tell(e, self))}
          // Looks up by id, which works only if the flowId was cached earlier by getFlowActor;
          // otherwise nothing is sent.
          case e: FlowListenerEventTag       => {getFlowListenerActor(e.flowId).foreach(_.tell(e, self)); getFlowTimeoutActor(e.flowId).foreach(_.tell(e, self))}
          // Depends on taskIdFqTaskNameMap, which is filled when TaskCreateRequested or any other
          // id-carrying message passes through getTaskActor.
          case e: TaskListenerEventTag       => {getTaskListenerActor(e.taskId).foreach(_.tell(e, self)); getTaskTimeoutActor(e.taskId).foreach(_.tell(e, self))}  
          case _ => 
        }
        
        meReceive(e)
      } catch {
        // The guard restricts replies to command messages. The same exception raised for a stream
        // event falls through to the NonFatal branch, and the stream, which is not the caller,
        // gets no Failure.
        case FlowIdNotFoundException(flowId) if e.isInstanceOf[CommandQMessage] => {
          sender() ! Status.Failure(CommandRequireException(e.getClass.getName, Map("flowIdExists" -> s"failed:flowId:$flowId")))
        }
        case FlowNameNotFoundException(fqFlowName) if e.isInstanceOf[CommandQMessage] => {

          sender() ! Status.Failure(CommandRequireException(e.getClass.getName, Map("flowNameExists" -> s"failed:flowName:$fqFlowName")))
        }
        case TaskIdNotFoundException(taskId) if e.isInstanceOf[CommandQMessage] => {
          sender() ! Status.Failure(CommandRequireException(e.getClass.getName, Map("taskIdExists" -> s"failed:taskId:$taskId")))
        }
        case TaskNameNotFoundException(fqTaskName) if e.isInstanceOf[CommandQMessage] => {
          sender() ! Status.Failure(CommandRequireException(e.getClass.getName, Map("taskNameExists" -> s"failed:taskName:$fqTaskName")))
        }
        // The exception is logged and swallowed, so it never reaches the supervisor, the actor is
        // not restarted and its maps and caches survive.
        case NonFatal(exc) => {
          val errorMessage = s"BigBossQActor throwing exception : $exc on receiving message $e"
          smileLogger.error(errorMessage, exc)
        }
      }

  }

  /**
   * Routing table. Commands keep the original sender so the child replies straight to the caller,
   * while events are sent with self as sender. Id-carrying messages use the id lookup;
   * definition-level ones build "<fqFlowName>.<taskName>", e.g. "sales.order" and "approve" give
   * "sales.order.approve".
   */
  def meReceive: Receive = {

    // Create has no flow id yet, so it can only route by flow name.
    case cmd: CreateCommand.QMessage                       => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: ResetCommand.QMessage                        => getFlowActor(cmd.input.flowId.option, None).tell(cmd, sender())
    case cmd: ForceCompleteCommand.QMessage                => getFlowActor(cmd.input.flowId.option, None).tell(cmd, sender())
    // Fully qualified because the flow and task ForceCompleteCommand share a simple name and only
    // the flow one is imported. The same applies to the other fully qualified task and flow cases
    // below.
    case cmd: com.quamevex.valeydomain.commandset.task.ForceCompleteCommand.QMessage  => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())

    case cmd: AddCommentCommand.QMessage                   => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.AddCommentCommand.QMessage    => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())

    case cmd: AddTagCommand.QMessage                       => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: RemoveTagCommand.QMessage                    => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: RemoveTagValueCommand.QMessage               => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.AddTagCommand.QMessage        => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.RemoveTagCommand.QMessage     => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.RemoveTagValueCommand.QMessage => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())

    case cmd: ChangePriorityCommand.QMessage               => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: RescueCommand.QMessage                       => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: AssignCommand.QMessage                       => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: ReassignCommand.QMessage                     => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())    
    case cmd: DeallocateCommand.QMessage                   => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: SuspendCommand.QMessage                      => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: ResumeCommand.QMessage                       => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())    
    
    // These commands name a task definition rather than an instance, so the key is built from the
    // flow name and task name, and no id is cached.
    case cmd: PullForTeamCommand.QMessage                  => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: PullCommand.QMessage                         => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: StartNextCommand.QMessage                    => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    
    case cmd: NextInlineCommand.QMessage                   => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: NextInlineForTeamCommand.QMessage            => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    
    case cmd: PullTaskCommand.QMessage                     => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: SaveAndCompleteCommand.QMessage              => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: RetryCommand.QMessage                        => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.flow.ChangePriorityCommand.QMessage => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.flow.RescueCommand.QMessage         => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    
    case cmd: CancelCommand.QMessage                       => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())

    case cmd: StartCommand.QMessage                        => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: RaiseExceptionCommand.QMessage               => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: CompleteCommand.QMessage                     => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: SaveCommand.QMessage                         => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.CancelCommand.QMessage         => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: ProceedCommand.QMessage                      => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: RecheckCommand.QMessage                      => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.RecheckCommand.QMessage        => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: FireConnectorIfPossibleCommand.QMessage      => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: CancelIfPossibleCommand.QMessage             => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.CancelIfPossibleCommand.QMessage => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    // Stall and release of all instances are routed by flow name only; ReleaseOne below carries a
    // flowId instead.
    case cmd: StallAllCommand.QMessage                     => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: StallCommand.QMessage                        => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: ReleaseAllCommand.QMessage                   => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: ReleaseCommand.QMessage                      => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: ReleaseOneCommand.QMessage                   => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    
    case cmd: SetDefaultNetNameCommand.QMessage            => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: UnsetDefaultNetNameCommand.QMessage          => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.StallCommand.QMessage          => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.ReleaseCommand.QMessage        => getTaskActor(None, (cmd.input.fqFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.ReleaseOneCommand.QMessage     => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    // Here the flow part of the task name comes from fqParentFlowName.
    case cmd: SetChildFlowNetNameCommand.QMessage          => getTaskActor(None, (cmd.input.fqParentFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: UnsetChildFlowNetNameCommand.QMessage        => getTaskActor(None, (cmd.input.fqParentFlowName + "." + cmd.input.taskName).option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.flow.AddCommentToTaskCommand.QMessage      => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.flow.ForceFireConnectorCommand.QMessage    => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.flowinternal.RecreateCommand.QMessage      => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.flowinternal.ResetAndDownCommand.QMessage  => getFlowActor(cmd.input.flowId.option).tell(cmd, sender())
    // A task command that is routed to the flow actor of the named flow, not to a task actor.
    case cmd: com.quamevex.valeydomain.commandset.task.PullAnyCommand.QMessage               => getFlowActor(None, cmd.input.fqFlowName.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.task.CompleteIfPossibleCommand.QMessage    => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())
    case cmd: com.quamevex.valeydomain.commandset.taskinternal.ResetAndDownCommand.QMessage  => getTaskActor(cmd.input.taskId.option).tell(cmd, sender())

    // sysevents

    case e: FlowCreateRequested                            => getFlowActor(e.flowId.option, e.fqFlowName.option).tell(e, self)
    case e: FlowResetRequested                             => getFlowActor(e.flowId.option).tell(e, self)
    case e: FlowResetRequestedInternal                     => getFlowActor(e.flowId.option).tell(e, self)
    case e: FlowReset                                      => getFlowActor(e.flowId.option).tell(e, self)
    case e: FlowCreated                                    => getFlowActor(e.flowId.option).tell(e, self)
    case e: NopTaskFound                                   => getFlowActor(e.flowId.option).tell(e, self)
    case e: OutboundConnectorEnabled                       => getFlowActor(e.flowId.option).tell(e, self)
    case e: FlowPriorityChangeRequested                    => getFlowActor(e.flowId.option).tell(e, self)    
    case e: FlowCompleted                                  => getFlowActor(e.flowId.option).tell(e, self)
    case e: FlowForceCompleted                             => getFlowActor(e.flowId.option).tell(e, self)
    case e: FlowCancelled                                  => getFlowActor(e.flowId.option).tell(e, self)
    // The same event goes to the flow actor by flowId and to the task actor by taskId. They are
    // separate mailboxes, so the two actors may handle it in either order.
    case e: ChildFlowCancelled                             => {getFlowActor(e.flowId.option).tell(e, self); getTaskActor(e.taskId.option).tell(e, self)}
    case e: ChildFlowCompleted                             => {getFlowActor(e.flowId.option).tell(e, self); getTaskActor(e.taskId.option).tell(e, self)}
    case e: ChildFlowForceCompleted                        => {getFlowActor(e.flowId.option).tell(e, self); getTaskActor(e.taskId.option).tell(e, self)}
    case e: FlowListenerFinished                           => getFlowActor(e.flowId.option).tell(e, self)

    // The listener lookup is done only for its side effect of creating the task listener; its
    // result is discarded. Passing both the id and the name caches the taskId, which lets later
    // TaskListenerEventTag events for this id reach their listener.
    case e: TaskCreateRequested                            => getTaskListenerActor(e.fqFlowName + "." + e.taskName); getTaskActor(e.taskId.option, (e.fqFlowName + "." + e.taskName).option).tell(e, self)
    case e: SkippedTaskFound                               => getFlowActor(e.flowId.option).tell(e, self)
    case e: TaskPriorityChangeRequested                    => getTaskActor(e.taskId.option).tell(e, self)
    // Both the flow actor and the task actor are informed; routing by id also fills both id caches
    // if they are not already filled.
    case e: TaskCreated                                    => getFlowActor(e.flowId.option).tell(e, self); getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskResetRequestedInternal                     => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskReset                                      => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskRetryRequested                             => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskProceedRequested                           => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskToBePulled                                 => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskAllocated                                  => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskDeallocated                                => getTaskActor(e.taskId.option).tell(e, self)
    case e: NoChildFound                                   => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskDeferred                                   => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskStarted                                    => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskOutputSaved                                => getTaskActor(e.taskId.option).tell(e, self)

    // The task actor gets the event first, then the flow actor. Either lookup can throw, and a
    // throw in the first prevents the second send.
    case e: TaskCompleted                                  => getTaskActor(e.taskId.option).tell(e, self); getFlowActor(e.flowId.option).tell(e, self) 
    case e: TaskForceCompleted                             => getTaskActor(e.taskId.option).tell(e, self); getFlowActor(e.flowId.option).tell(e, self)
    // The child task's actor and its parent task's actor both receive the event, each found
    // through its own id.
    case e: ChildTaskCompleted                             => getTaskActor(e.taskId.option).tell(e, self); getTaskActor(e.parentTaskId.option).tell(e, self)
    case e: ChildTaskForceCompleted                        => getTaskActor(e.taskId.option).tell(e, self); getTaskActor(e.parentTaskId.option).tell(e, self)
    case e: ChildTaskCancelled                             => getTaskActor(e.taskId.option).tell(e, self); getTaskActor(e.parentTaskId.option).tell(e, self)

    case e: FlowCancelRequested                            => getFlowActor(e.flowId.option).tell(e, self)

    case e: TaskCancelRequested                            => getTaskActor(e.taskId.option).tell(e, self)
    case e: TaskCancelled                                  => getTaskActor(e.taskId.option).tell(e, self); getFlowActor(e.flowId.option).tell(e, self)
    case e: TaskRescueRequested                            => getTaskActor(e.taskId.option).tell(e, self)

    case e: TaskExecutionException                         => getTaskActor(e.taskId.option).tell(e, self)

    // Ended events are not forwarded; they only drop the id caches, so a later message with that
    // id goes through FlowRepo again.
    case e: FlowEnded                                      => removeFlowActor(e.flowId)
    case e: TaskEnded                                      => removeTaskActor(e.taskId)
    case e: FireConnectorRequested                         => getFlowActor(e.flowId.option).tell(e, self)
    case e: ForceFireConnectorRequested                    => getFlowActor(e.flowId.option).tell(e, self)

    case e: TaskRequestToCompleteIfPossible                => getTaskActor(e.taskId.option).tell(e, self)
    case e: ResourceUnavailble                             => getTaskActor(e.taskId.option).tell(e, self)
    // The worker's sender ref is wrapped into RegisterWorker because the message itself is sent
    // with self as sender, so the task actor can still address the worker.
    case register: Register                                => getTaskActor(None, (register.fqFlowName + "." + register.taskName).option).tell(RegisterWorker(register, sender()), self)
    case startTask: StartTask                              => getTaskActor(startTask.taskId.option).tell(startTask, self)
    // Forwarded with the original sender so the task actor's answer goes directly to the
    // requester, as with GiveMeWork below.
    case findStartedTaskList: FindStartedTaskList          => getTaskActor(None, (findStartedTaskList.fqFlowName + "." + findStartedTaskList.taskName).option).tell(findStartedTaskList, sender())
    case saveTask: SaveTask                                => getTaskActor(saveTask.taskId.option).tell(saveTask, self)
    case exceptionInTask: ExceptionInTask                  => getTaskActor(exceptionInTask.taskId.option).tell(exceptionInTask, self)
    case giveMeWork: GiveMeWork                            => getTaskActor(None, (giveMeWork.fqFlowName + "." + giveMeWork.taskName).option).tell(giveMeWork, sender())
    case completeTaskIfPossible: CompleteTaskIfPossible    => getTaskActor(completeTaskIfPossible.taskId.option).tell(completeTaskIfPossible, self)

    // Active-mode counterpart of the shutdown handler: it only clears the name map entry and never
    // stops the actor.
    case Terminated(actorRef)                              => removeActor(actorRef)

    case ProvideActorSize => println(actorDetails)    
      
    // ignore unprocessed stream events in the active mode
    case e: ValeyStreamEvent                => 
  }

  /**
   * All of preStart finishes before the first message is processed, so events that loadBacklog
   * sends to self wait in the mailbox. The start methods then eagerly create children for work
   * already persisted in FlowRepo, so that work is picked up without waiting for a new command.
   */
  override def preStart(): Unit = {

    val asyncService = Smile.grab[SmileAsyncService]
    asyncService.subscribe[ValeyStreamEvent](self)

    // Only logs undefined flows and tasks; it does not stop startup.
    checkActiveFlowAndTaskDefinitions

    loadBacklog
    startStalledFlowActors
    startAutoTaskActors
    startManualTaskActorsInRU
    startIdempotentTaskActors
    startDeferredTaskActors
    startTimeoutActors
  }

  /**
   * One flow actor per distinct stalled flow name. Names without a loaded definition are logged
   * and skipped instead of throwing FlowNameNotFoundException.
   */
  private def startStalledFlowActors() = {

    Smile.grab[FlowRepo].getDistinctStalledFqFlowNames.foreach({ fqFlowName =>

      Flow.findFlow(fqFlowName) match {
        case Some(flow) => {
          getFlowActor(None, fqFlowName.option)
        }
        case None => {
          appLogger.warn(s"Not able to locate Stalled Flow  $fqFlowName")
        }
      }

    })
  }

  /**
   * Only SelfTask definitions in the allocated state get an actor here; other task kinds are
   * matched and ignored.
   */
  private def startAutoTaskActors() = {

    Smile.grab[FlowRepo].getDistinctFqTaskNamesInAllocatedState.foreach({
      case (fqFlowName, taskName) =>

        Task.findTask(fqFlowName, taskName) match {
          case Some(task: SelfTask) => {
        	  getTaskActor(None, s"${fqFlowName}.${taskName}".option)
          }
          case Some(task) => // ignore
          case None => {
        	  appLogger.warn(s"Not able to locate SelfTask ${fqFlowName}.${taskName}")        
          }
        }

    })
  }

  /**
   * Only ManualTask definitions returned by getDistinctFqTaskNamesInRU get an actor.
   */
  private def startManualTaskActorsInRU() = {

    Smile.grab[FlowRepo].getDistinctFqTaskNamesInRU.foreach({
      case (fqFlowName, taskName) =>

        Task.findTask(fqFlowName, taskName) match {
          case Some(task: ManualTask) => {
        	  getTaskActor(None, s"${fqFlowName}.${taskName}".option)
          }
          case Some(task) => // ignore
          case None => {
        	  appLogger.warn(s"Not able to locate ManualTask ${fqFlowName}.${taskName}")        
          }
        }

    })
  }
  
  /**
   * The repository yields full task names here, not pairs. Only NopTask definitions get an actor,
   * which createTaskActorProps builds as a DeferredTaskActor when the type is NOP.
   */
  private def startDeferredTaskActors() = {

    Smile.grab[FlowRepo].getDistinctFqTaskNamesInDeferred.foreach({
      fqTaskName =>

        Task.findTask(fqTaskName) match {
          case Some(task: NopTask) => {
        	  getTaskActor(None, fqTaskName.option)
          }
          case Some(task) => // ignore
          case None => {
        	  appLogger.warn(s"Not able to locate DeferredTask ${fqTaskName}")        
          }
        }

    })
  }  
  
  /**
   * getTaskTimeoutActor returns None for unknown names or for tasks without a timeout, so
   * persisted stale names are quietly skipped.
   */
  private def startTimeoutActors() = {

    Smile.grab[FlowRepo].getDistinctFqTaskNamesInTimeout.foreach(getTaskTimeoutActor(_)) 
  }  
  
  /**
   * Restarts actors only for idempotent SelfTask and ProcessorTask definitions in STARTED or
   * EXCEPTION_Q; every other match is ignored.
   */
  private def startIdempotentTaskActors() = {

    Smile.grab[FlowRepo].getDistinctFqTaskNames(TaskState.STARTED, TaskState.EXCEPTION_Q).foreach({
      case (fqFlowName, taskName) =>

        Task.findTask(fqFlowName, taskName) match {
          case Some(task: SelfTask) if(task.idempotent) => {
        	  getTaskActor(None, s"${fqFlowName}.${taskName}".option)
          }
          case Some(task: ProcessorTask) if(task.idempotent) => {
        	  getTaskActor(None, s"${fqFlowName}.${taskName}".option)
          }          
          case Some(task) => // ignore
          case None => {
        	  appLogger.warn(s"Not able to locate IdempotentTask ${fqFlowName}.${taskName}")        
          }
        }

    })
  }

  /**
   * Replays oldest first (ascending _id). Each event is sent to self and its row is deleted
   * immediately, before the event is handled, so after the loop the table is empty and the events
   * exist only in the mailbox.
   */
  private def loadBacklog(): Unit = {

    if (BacklogEventEntryQuery().exists()) {
      appLogger.info(s"BigBossCommandQ: ${BacklogEventEntryQuery().count()} backlog events to be processed: ")

      val eventResolver = Smile.grab[ValeyStreamEventResolver]
      // lazyFind iterates rows one at a time instead of loading them all first; the existence
      // check above skips the logging when the backlog is empty.
      BacklogEventEntryQuery()._id.asc.lazyFind().foreach { eventRow =>

        val event = eventResolver.resolveEvent(eventRow.etype, eventRow.payload)
        self ! event
        BacklogEventEntryWriter().removeById(eventRow._id)
      }
      appLogger.info(s"BigBossCommandQ: dropped all backlog events to the Q")      
    }
    
  }
  
  /**
   * Compares persisted flow and task names against loaded definitions and only logs those missing;
   * routing later throws the NotFound exceptions for them.
   */
  private def checkActiveFlowAndTaskDefinitions(): Unit = {
    val flowsNotPresent = Smile.grab[FlowRepo].getDistinctFqFlowNames.filter{ fqName => 
      Flow.findFlow(fqName).isEmpty
    }
    
    if (flowsNotPresent.nonEmpty) appLogger.warn(s"BigBossCommandQ: The following flows are not defined but present in Valey Flow/Task collection(s) : ${flowsNotPresent.mkString(",")}")
      
    val tasksNotPresent = Smile.grab[FlowRepo].getDistinctFqTaskNames.filter{ fqName => 
      Task.findTask(fqName).isEmpty
    }
    
    if (tasksNotPresent.nonEmpty) appLogger.warn(s"BigBossCommandQ: The following tasks are not defined but present in Valey Task collection : ${tasksNotPresent.mkString(",")}")
  }
  
  // Flow/Task Listeners
  
  private val flowFqNameListenerActorMap = MMap.empty[String, ActorRef]
  /**
   * Listener and timeout children, keyed by fully qualified name. They are initialised with the
   * class constructor, which runs before preStart uses them, and are cleared through removeActor
   * and counted by noActivity.
   */
  private val taskFqNameListenerActorMap = MMap.empty[String, ActorRef]  
  private val flowFqNameTimeoutActorMap = MMap.empty[String, ActorRef]
  private val taskFqNameTimeoutActorMap = MMap.empty[String, ActorRef]    
    
  /**
   * The flow name must be defined, because Option.get throws otherwise. A child is created only in
   * the branch where listenerPresent.toTrueOption is defined; otherwise the result is None and
   * callers' foreach sends nothing.
   */
  private def getFlowListenerActor(fqFlowName: String): Option[ActorRef] = {
    
	  val flow = Flow.findFlow(fqFlowName).get
	  flow.listenerPresent.toTrueOption.map { _ =>
	    
      flowFqNameListenerActorMap.getOrElseUpdate(fqFlowName, {
        val actorRef = context.actorOf(createFlowListenerActorProps(flow), s"FlowListener-${fqFlowName}")
        context.watch(actorRef)
        appLogger.info(s"Actor Created FlowListenerActor ${flow.fqName}")        
        actorRef
      })
    }
  }
  
  /**
   * None when the flowId has not been cached by getFlowActor, even if the flow has a listener.
   */
  private def getFlowListenerActor(flowId: Id): Option[ActorRef] = flowIdFqFlowNameMap.get(flowId).flatMap(getFlowListenerActor(_))
  
  /**
   * Same pattern as the flow version, keyed by task.fqName; the name must resolve, because
   * Option.get throws otherwise.
   */
  private def getTaskListenerActor(fqTaskName: String): Option[ActorRef] = {
    
	  val task = Task.findTask(fqTaskName).get
	  task.listenerPresent.toTrueOption.map { _ =>
      taskFqNameListenerActorMap.getOrElseUpdate(task.fqName, {
        val actorRef = context.actorOf(createTaskListenerActorProps(task), s"TaskListener-${task.fqName}")
        context.watch(actorRef)
        appLogger.info(s"Actor Created TaskListenerActor ${task.fqName}")
        actorRef
      })
    }
  }
  
  /**
   * None unless the taskId was cached earlier, for example by TaskCreateRequested routing.
   */
  private def getTaskListenerActor(taskId: Id): Option[ActorRef] = taskIdFqTaskNameMap.get(taskId).flatMap(getTaskListenerActor(_))  
  
  // Flow/Task Timeout Listeners
  
  private def getFlowTimeoutActor(fqFlowName: String): Option[ActorRef] = {
    
	  // The name must be defined, because Option.get throws otherwise; timeoutPresent decides
	  // whether a FlowTimeout child exists.
	  val flow = Flow.findFlow(fqFlowName).get
	  flow.timeoutPresent.toTrueOption.map { _ =>
	    
      flowFqNameTimeoutActorMap.getOrElseUpdate(fqFlowName, {
        val actorRef = context.actorOf(createFlowTimeoutActorProps(flow), s"FlowTimeout-${fqFlowName}")
        context.watch(actorRef)
        appLogger.info(s"Actor Created FlowTimeoutActor ${flow.fqName}")        
        actorRef
      })
    }
  }
  
  /**
   * None when the flowId has not been cached.
   */
  private def getFlowTimeoutActor(flowId: Id): Option[ActorRef] = flowIdFqFlowNameMap.get(flowId).flatMap(getFlowTimeoutActor(_))
  
  /**
   * Unlike the other three lookups, this one matches on findTask, so an undefined name returns
   * None instead of throwing. startTimeoutActors relies on that for stale persisted names.
   */
  private def getTaskTimeoutActor(fqTaskName: String): Option[ActorRef] = {
    
    Task.findTask(fqTaskName) match {
      case None => None
      case Some(task) => {
    	  task.timeoutPresent.toTrueOption.map { _ =>
          taskFqNameTimeoutActorMap.getOrElseUpdate(task.fqName, {
              val actorRef = context.actorOf(createTaskTimeoutActorProps(task), s"TaskTimeout-${task.fqName}")
              context.watch(actorRef)
              appLogger.info(s"Actor Created TaskTimeoutActor ${task.fqName}")
              actorRef
          })
        }
      }
    }
  }
  
  /**
   * None unless the taskId is present in taskIdFqTaskNameMap.
   */
  private def getTaskTimeoutActor(taskId: Id): Option[ActorRef] = taskIdFqTaskNameMap.get(taskId).flatMap(getTaskTimeoutActor(_))    
  
}
