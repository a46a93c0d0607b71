/*
 * Turns internal task commands into events. Each override hands a function to its command builder;
 * most of them load the task or flow context through domainLogicRef with `.get`, so a missing
 * context throws instead of raising an event. Creation handlers pick TaskStalled, TaskDropped or
 * TaskCreated. MI and flow tasks fan out into child TaskCreateRequested or FlowCreateRequested
 * events, and later reduce their children's results into TaskOutputSaved. Allocation, deferral,
 * cancel, reset, retry, rescue and timeout handlers choose an EventRaised variant from the task's
 * kind and state; user mapping code usually runs inside Try, so its failures become exception
 * events.
 */
package com.quamevex.valeydomain.commandset.taskinternal
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.Jsonable
import com.iteration3.smile.flow.Displayable
import com.iteration3.smile.flow.Flow
import com.iteration3.smile.flow.FlowTask
import com.iteration3.smile.flow.ManualTask
import com.iteration3.smile.flow.MiTask
import com.iteration3.smile.flow.ProcessorTask
import com.iteration3.smile.flow.SelfTask
import com.iteration3.smile.flow.TaskCustomAllocation
import com.iteration3.smile.flow.TaskDeferredI
import com.quamevex.resourceconnector.domainlogic.FlowConnectorDomainLogic
import com.quamevex.valey.enums.TaskType
import com.quamevex.valeydomain.custom.AllocationStrategy
import com.quamevex.valeydomain.custom.TaskContext
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import scala.util.Failure
import scala.util.Success
import scala.util.Try

/**
 * Keeps no state of its own beyond domainLogicRef. Handlers read the current task and flow
 * contexts at call time, so the event a command raises depends on what those domains hold when it
 * runs.
 */
class TaskInternalCommandSetCode (domainLogicRef: DomainLogicRef)extends TaskInternalCommandSetCommands {

  /**
   * The stall check comes first, so a stalled task is recorded even when an active one with the
   * same name exists. The duplicate check applies only to tasks with no parentTaskId, so MI
   * children, which all share one childTaskName, are never dropped for being duplicates.
   */
  override def createTask = CreateTaskCommand { implicit input =>
      
  /**
   * Both lookups sit outside the Try. A missing flow context or flow definition therefore throws
   * instead of producing a TaskCreationException.
   */
  val flowContext = domainLogicRef.flowDomain.findFlowContext(input.flowId).get
  val flow:Flow = Flow.findFlow(input.fqFlowName).get
  val stallNow = domainLogicRef.taskDomain.isTaskStalled(input.fqFlowName, input.taskName, flowContext.netName.option)
  if(stallNow){
    Try {
      val task = flow.findTask(input.taskName).get 
      // inputData must parse as a JSON object. An array or scalar fails the cast, and that failure
      // is caught by the Try and reported as a TaskCreationException.
      val taskInput = task.jsonToTaskInput(Json.parse(input.inputData).asInstanceOf[JsObject])
      // The parsed task input must be Displayable. Its display id is built from the task id string
      // and the flow's current document data.
      val displayId = taskInput.asInstanceOf[Displayable].displayId(input.taskId.toString, flowContext.documentData)
      
      TaskStalled(
            input.fqFlowName,
            input.flowId,
            flowContext.teamCode,
            input.taskId,
            input.index,
            input.taskName,
            task.label.option,
            input.taskType,
            input.priority,
            input.inputData,
            displayId,
            input.parentTaskId,
            input.source)
    } match {
      case Success(taskStalled) => CreateTaskCommand.EventRaised.stalled(taskStalled)
      // The failure event records the exception class name, message and stack trace, so the
      // creation can be diagnosed without the original throwable.
      case Failure(e) => CreateTaskCommand.EventRaised.ex(TaskCreationException(
        input.flowId,
        input.taskName,
        input.parentTaskId,
        e.getClass.getName,
        e.getMessage,
        e.stackTraceString))
    }
    
    
    
  }else if (input.parentTaskId.isEmpty &&
      flowContext.containingTaskContextList(input.taskName).exists(_.isActive)) {
    // The requested taskId is carried with a fixed reason string, so the drop can be tied back to
    // the request.
    CreateTaskCommand.EventRaised.dropped(TaskDropped(
        input.fqFlowName,
        input.flowId,
        input.taskName,
        input.taskId,
        "TaskAlreadyExists"))
  } else {
    // Same parsing and display id steps as the stalled branch. Only the raised event differs.
    Try {
      val task = flow.findTask(input.taskName).get 
      val taskInput = task.jsonToTaskInput(Json.parse(input.inputData).asInstanceOf[JsObject])
      val displayId = taskInput.asInstanceOf[Displayable].displayId(input.taskId.toString, flowContext.documentData)
            
      TaskCreated(
            input.fqFlowName,
            input.flowId,
            flowContext.teamCode,
            input.taskId,
            input.index,
            input.taskName,
            task.label.option,
            input.taskType,
            input.priority,
            input.inputData,
            displayId,
            input.parentTaskId,
            input.source)
    } match {
      case Success(tc) => CreateTaskCommand.EventRaised(tc)
      case Failure(e) => CreateTaskCommand.EventRaised.ex(TaskCreationException(
        input.flowId,
        input.taskName,
        input.parentTaskId,
        e.getClass.getName,
        e.getMessage,
        e.stackTraceString))
    }
  }
}

  /**
   * Expands an MI parent into one create request per element that inputToMiInput returns. Each
   * child gets a fresh ObjectId, a 1-based index, and the parent's priority and source. For
   * example, three MI inputs yield indexes 1, 2 and 3, each with parentTaskId set to input.taskId.
   */
  override def createChildrenTask = CreateChildrenTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val flowContext = taskContext.flowContext
  /**
   * The cast sits outside the Try, so a task that is not an MiTask throws ClassCastException
   * instead of raising mapEx.
   */
  val task = taskContext.task.asInstanceOf[MiTask]

  Try {
    task.inputToMiInput(taskContext.input)
  } match {
    case Failure(e) => CreateChildrenTaskCommand.EventRaised.mapEx(TaskMapException(
      taskContext.flowId,
      input.taskId,
      e.toString,
      e.stackTraceString))
    case Success(miInputList) =>
      val childTaskRequestList = miInputList.zipWithIndex.map {
        case (miInput, index) =>
          TaskCreateRequested(
            flowContext.flowName,
            flowContext.flowId,
            flowContext.teamCode,
            new ObjectId(),
            index + 1,
            task.childTaskName,
            task.childTask.taskType,
            taskContext.priority,
            miInput.toJsonString,
            input.taskId.option,
            taskContext.source)

      }
      
      // An empty expansion raises NoChildFound for the parent instead of an empty list of create
      // requests.
      if(childTaskRequestList==Nil){
        CreateChildrenTaskCommand.EventRaised.noChildFound(NoChildFound(
        input.taskId))
      }else{
        CreateChildrenTaskCommand.EventRaised(childTaskRequestList)  
      }
      
  }
}

  /**
   * Chooses a net for the child flow, maps the task input into the child's init document, and
   * requests creation of the child flow under a newly generated flow id.
   */
  override def createChildFlow = CreateChildFlowCommand { input =>
  
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val task = taskContext.task.asInstanceOf[FlowTask]
  
  /**
   * With exactly one listed net, that net is used. Otherwise the domain's choice is kept only if
   * it is in childFlowNetNameList, else the default applies. For example, with the list [a, b], a
   * selection of c falls back to childFlowDefaultNetName.
   */
  val selectedNetName = if (task.childFlowNetNameList.size == 1) task.childFlowNetNameList.head 
  else{
    domainLogicRef.taskDomain.selectChildFlowNet(task.fqName).filter { task.childFlowNetNameList.contains(_) }.getOrElse(task.childFlowDefaultNetName)
  }  
  Try {
    task.inputToInitDocument(taskContext.input, selectedNetName)
  } match {
    case Failure(e) => CreateChildFlowCommand.EventRaised.mapEx(TaskMapException(
      taskContext.flowId,
      input.taskId,
      e.toString,
      e.stackTraceString))
    case Success(flowInitDocument) =>

      // The child flow's id is generated here, before any event exists. FlowCreateRequested
      // carries it, and so does the displayId call below.
      val flowId = new ObjectId()
      val childFlow = Flow.findFlow(task.childFlowName).get
      // The init document is round-tripped through JSON into the child flow's document type. This
      // runs outside the Try, so parse or cast errors here throw.
      val document = childFlow.jsonToDocumentData(Json.parse(flowInitDocument.toJsonString).asInstanceOf[JsObject])
      document.asInstanceOf[Displayable].displayId(flowId.toString, document)
      
      // The parent's team code is mapped to a sub team code keyed by the task name. The result is
      // None when the parent flow has no team code or the connector returns none.
      def getTeamCodeForChildFlow() = taskContext.flowContext.teamCode.flatMap { teamCode => Smile.grab[FlowConnectorDomainLogic].getSubTeamCode(teamCode,task.name) }

      val fcr = FlowCreateRequested(
        flowId,
        getTeamCodeForChildFlow(),
        task.childFlowName,
        selectedNetName.option,
        taskContext.priority,
        flowInitDocument.toJsonString,
        input.taskId.option,
        taskContext.source)

      CreateChildFlowCommand.EventRaised(fcr)
  }
}

  /**
   * Reduces the outputs of completed children only; children in any other state are left out. If
   * no child has completed, miOutputToOutput receives an empty list.
   */
  override def saveMiTask = SaveMiTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val task = taskContext.task.asInstanceOf[MiTask]
  val childrenTaskContextList = taskContext.childrenTaskContextList.filter { _.isCompleted }
  /**
   * Converting child output JSON happens before the Try, so a bad child output throws instead of
   * raising reduceEx.
   */
  val outputList = childrenTaskContextList.map { x => task.childTask.jsonToTaskOutput(x.outputJson) }
  val taskInput = taskContext.input
  Try {
    task.miOutputToOutput(taskInput,outputList)
  } match {
    case Failure(e) => SaveMiTaskCommand.EventRaised.reduceEx(TaskReduceException(
      taskContext.flowId,
      input.taskId,
      e.toString,
      e.stackTraceString))
    case Success(taskOutput) =>
      SaveMiTaskCommand.EventRaised(TaskOutputSaved(input.taskId, taskOutput.toJsonString))
  }
}

  /**
   * Maps the finished child flow's document back into this task's output. `childFlowContext.get`
   * throws when the task has no child flow.
   */
  override def saveFlowTask = SaveFlowTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val task = taskContext.task.asInstanceOf[FlowTask]
  val childDocumentData = taskContext.childFlowContext.get.documentData
  val taskInput = taskContext.input
  Try {
    task.documentToOutput(taskInput, childDocumentData)
  } match {
    case Failure(e) => SaveFlowTaskCommand.EventRaised.reduceEx(TaskReduceException(
      taskContext.flowId,
      input.taskId,
      e.toString,
      e.stackTraceString))
    case Success(output) =>
      SaveFlowTaskCommand.EventRaised(TaskOutputSaved(
        input.taskId,
        output.toJsonString))
  }
}


  /**
   * Produces a flow task's output without running a child flow. It builds the init document on the
   * default net, converts it into the child's document type, and maps that document straight to
   * output. None of this is wrapped in Try, so any error propagates.
   */
  override def copyInputDocumentOutputFlowTask = CopyInputDocumentOutputFlowTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val task = taskContext.task.asInstanceOf[FlowTask]
  val taskInput = taskContext.input
  val childFlowInitDocument = task.inputToInitDocument(taskInput, task.childFlowDefaultNetName)
  val childFlow = Flow.findFlow(task.childFlowName).get
  val childFlowDocument = childFlow.jsonToDocumentData(Json.parse(childFlowInitDocument.toJsonString).asInstanceOf[JsObject])
  val output = task.documentToOutput(taskInput, childFlowDocument)
  CopyInputDocumentOutputFlowTaskCommand.EventRaised( TaskOutputSaved(
    input.taskId, output.toJsonString))
}

  /**
   * Same-user allocation is tried before anything else. Only when it yields None does the task's
   * kind decide the outcome. The lazy taskContext is first loaded when sameUser reads it.
   */
  override def allocateTask = AllocateTaskCommand { input =>
  lazy val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  AllocationStrategy.sameUser(taskContext) match {
    case Some(userName) =>
      // System allocations record "SYSTEM" as the allocating party instead of a user.
      AllocateTaskCommand.EventRaised.allocated(TaskAllocated(
        taskContext.flowId,
        input.taskId,
        userName,
        "SYSTEM".option))

    case None =>
      val task = taskContext.task
      task match {
        // Self tasks are allocated to the context's own name instead of a real user.
        case _: SelfTask =>
          AllocateTaskCommand.EventRaised.allocated(TaskAllocated(
            taskContext.flowId,
            input.taskId,
            taskContext.name,
            "SYSTEM".option))
        case _: ProcessorTask =>
          AllocateTaskCommand.EventRaised.toBePulled(TaskToBePulled(taskContext.flowId, input.taskId))
        // Case order matters. If a distribution has both user and supervisor set, the user case
        // matches first and the task is pulled.
        case m: ManualTask if m.distribution.isDefined && m.distribution.get.user =>
          AllocateTaskCommand.EventRaised.toBePulled(TaskToBePulled(
            taskContext.flowId,
            input.taskId))
        case m: ManualTask if m.distribution.isDefined && m.distribution.get.supervisor =>
          AllocateTaskCommand.EventRaised.tobeAllocated( TaskToBeAllocatedBySupervisor(
            taskContext.flowId,
            input.taskId))
        // Remaining manual tasks use a custom TaskCustomAllocation bound under the task's fqName
        // when distribution is custom. Otherwise they use AllocationStrategy.allocate.
        case m: ManualTask =>
          val mayBeUser = if (m.distribution.isDefined && m.distribution.get.custom){
            val taskCustomAllocation = Smile.grabWithNamedAnnotated[TaskCustomAllocation](task.fqName)
            taskCustomAllocation.allocate(input.taskId, taskContext.input)
          }else AllocationStrategy.allocate(taskContext)

          // A candidate who previously deallocated this task is rejected. The result then falls
          // through to ResourceUnavailble, just as when no candidate is found.
          mayBeUser
            .filterNot { userName => domainLogicRef.taskDomain.hasUserDeallocatedTask(input.taskId, userName) }
            .map { userName =>
              AllocateTaskCommand.EventRaised.allocated(TaskAllocated(
                taskContext.flowId,
                input.taskId,
                userName,
                "SYSTEM".option))
            }
            .getOrElse {
              AllocateTaskCommand.EventRaised.ru(ResourceUnavailble(taskContext.flowId, input.taskId))
            }
      }
  }
}

  /**
   * With check set, the task's TaskDeferredI decides whether to proceed and when; counter defaults
   * to 1 on the first attempt. The event stores the negated proceed flag with that time. Without
   * check, the task is completed directly.
   */
  override def doDeferredTask = DoDeferredTaskCommand { input=>
  
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val task = taskContext.task
  
  if(input.check){

    val deferred = Smile.grabWithNamedAnnotated[TaskDeferredI](task.fqName)
    val counter = input.counter getOrElse(1)
    val (proceed,when) = deferred.proceed(input.taskId, taskContext.input, taskContext.creationTime, counter)
  
    DoDeferredTaskCommand.EventRaised.deferred(TaskDeferred(
        task.flow.fqName,
        task.name,
        taskContext.flowId,
        input.taskId,
        counter,
        !proceed,
        when))
    
  }else{
    DoDeferredTaskCommand.EventRaised(TaskCompleted(
        task.name,
        input.taskId,
        taskContext.flowId))
  }
}

  /**
   * Merges the task's output into the owning flow's document through copyFromTaskOutput. The event
   * is addressed to input.flowId, while the document comes from the task's flow context.
   */
  override def updateDocument = UpdateDocumentCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val documentData = taskContext.flowContext.documentData
  val task = taskContext.task
  val newDocumentData = task.copyFromTaskOutput(documentData, taskContext.output)
  UpdateDocumentCommand.EventRaised( FlowDocumentUpdated(input.flowId, newDocumentData.toJsonString))
}

  /**
   * Tasks already in a terminal state only report TaskAlreadyTerminated. A child task reports its
   * cancellation to the parent id; a top-level task is cancelled outright.
   */
  override def cancelLeafTask = CancelLeafTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  if (taskContext.inTerminalState) {
    CancelLeafTaskCommand.EventRaised.terminated(TaskAlreadyTerminated(input.taskId, taskContext.flowId))
  } else taskContext.parentTaskId match {
    case Some(parentTaskId) =>
      CancelLeafTaskCommand.EventRaised.child(ChildTaskCancelled(
        taskContext.flowId,
        input.taskId,
        parentTaskId,
        input.reason,
        input.whoDidIt,
        input.sourceId))
    case None =>
      CancelLeafTaskCommand.EventRaised(TaskCancelled(
        taskContext.task.name,
        input.taskId,
        taskContext.flowId,
        input.reason,
        input.whoDidIt,
        input.sourceId))
  }
}

  /**
   * Without down, the MI task itself is cancelled, either as a child or at top level. With down,
   * cancel requests go to every non-terminal child and the parent is marked pending. For example,
   * three children with one completed yield two TaskCancelRequested events.
   */
  override def cancelMiTask = CancelMiTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  if (taskContext.inTerminalState) {
    CancelMiTaskCommand.EventRaised.terminated(TaskAlreadyTerminated(input.taskId, taskContext.flowId))
  } else if (taskContext.parentTaskId.isDefined && !input.down) {
    CancelMiTaskCommand.EventRaised.childCancelled(ChildTaskCancelled(
      taskContext.flowId,
      input.taskId,
      taskContext.parentTaskId.get,
      input.reason,
      input.whoDidIt,
      input.sourceId))
  } else if (taskContext.parentTaskId.isEmpty && !input.down) {
    CancelMiTaskCommand.EventRaised.cancelled(TaskCancelled(
      taskContext.task.name,
      input.taskId,
      taskContext.flowId,
      input.reason,
      input.whoDidIt,
      input.sourceId))
  } else {
    val childList = taskContext.childrenTaskContextList
      .filter { _.nonTerminalState }
      .map { childContext =>
        TaskCancelRequested(childContext.taskId, input.reason, input.whoDidIt, input.sourceId)
      }
    CancelMiTaskCommand.EventRaised(TaskPendingCancelled(input.taskId), childList)
  }

}

  /**
   * Mirrors cancelMiTask. With down, cancellation goes to the child flow instead of child tasks,
   * and `childFlowContext.get` throws if the task has no child flow.
   */
  override def cancelFlowTask = CancelFlowTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  if (taskContext.inTerminalState) {
    CancelFlowTaskCommand.EventRaised.terminated(TaskAlreadyTerminated(input.taskId, taskContext.flowId))
  } else if (taskContext.parentTaskId.isEmpty && !input.down) {
    CancelFlowTaskCommand.EventRaised.cancelled(TaskCancelled(
      taskContext.task.name,
      input.taskId,
      taskContext.flowId,
      input.reason,
      input.whoDidIt,
      input.sourceId))
  } else if (taskContext.parentTaskId.isDefined && !input.down) {
    CancelFlowTaskCommand.EventRaised.childCancelled(ChildTaskCancelled(
      taskContext.flowId,
      input.taskId,
      taskContext.parentTaskId.get,
      input.reason,
      input.whoDidIt,
      input.sourceId))
  } else {
    val childFlowContext = taskContext.childFlowContext.get
    val fcr = FlowCancelRequested(childFlowContext.flowId, None, None, input.sourceId)
    CancelFlowTaskCommand.EventRaised(TaskPendingCancelled(input.taskId), fcr)
  }
}

  /**
   * Leaf kinds reset only themselves. MI tasks also request a reset of each active child, and flow
   * tasks of their child flow only when it is active, so an inactive child flow adds no request.
   */
  override def resetAndDown = ResetAndDownCommand { implicit input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  val taskReset = TaskReset(input.taskId, input.sourceFlowId)
  taskContext.taskType match {
    case TaskType.SELF | TaskType.PROCESSOR | TaskType.NOP | TaskType.MANUAL =>
      ResetAndDownCommand.EventRaised(taskReset)
    case TaskType.MI =>
      val childrenList = taskContext.childrenTaskContextList.filter { _.isActive }.map { childTaskContext =>
        TaskResetRequestedInternal(childTaskContext.taskId, input.sourceFlowId)
      }
      ResetAndDownCommand.EventRaised.miParent(taskReset, childrenList)

    case TaskType.FLOW =>
      val childFlowResetRequested = taskContext.childFlowContext.filter { _.isActive }.map {
        childFlowContext => FlowResetRequestedInternal(childFlowContext.flowId, input.sourceFlowId)
      }
      ResetAndDownCommand.EventRaised.flowParent(taskReset, childFlowResetRequested)
  }
}

  /**
   * Re-runs the self task's implementation synchronously. Any Throwable from execute or from the
   * Jsonable cast becomes a TaskExecutionException event. The lookup and jsonToTaskInput run
   * before the try, so their errors throw.
   */
  override def retrySelfTask = RetrySelfTaskCommand { input =>
  
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  
  val autoTask = taskContext.task.asInstanceOf[SelfTask]
  val taskInput = autoTask.jsonToTaskInput(taskContext.inputJson)
  try {
    
    val output = autoTask.getImpl.execute(input.taskId, taskInput).asInstanceOf[Jsonable]
    RetrySelfTaskCommand.EventRaised(TaskOutputSaved(input.taskId, output.toJsonString))
  } catch {
    case t: Throwable =>
      RetrySelfTaskCommand.EventRaised.ex(TaskExecutionException(taskContext.flowId, input.taskId, t.toString, t.stackTraceString))
  }
}

  /**
   * Re-allocates the task to the user it was assigned before. `assignedUserName.get` throws if no
   * user was ever assigned.
   */
  override def retryProcessorTask = RetryProcessorTaskCommand { input =>
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  RetryProcessorTaskCommand.EventRaised(TaskAllocated(
    taskContext.flowId,
    input.taskId,
    taskContext.assignedUserName.get))
}

  /**
   * The supplied output is saved in every outcome. exitCheck decides what accompanies it: a failed
   * check raises exitEx, a non-empty result map lists its keys as TaskExitCheckFailed, and an
   * empty map completes the task toward its parent or its flow.
   */
  override def rescueProcessorTask = RescueProcessorTaskCommand { input =>
  val outputSavedEvent = TaskOutputSaved(input.taskId, input.outputJson)
  val taskContext = domainLogicRef.taskDomain.findTaskContext(input.taskId).get
  
  taskContext.exitCheck(input.outputJson) match {
    case Failure(e) =>
      RescueProcessorTaskCommand.EventRaised.exitEx(outputSavedEvent, TaskExitCheckException(taskContext.flowId, input.taskId, e.toString, e.stackTraceString))
    case Success(result) =>
      if (result.nonEmpty) {
        RescueProcessorTaskCommand.EventRaised(outputSavedEvent, TaskExitCheckFailed(input.taskId, result.keySet.toList))
      } else taskContext.parentTaskId match {
        case Some(parentTaskId) =>
          RescueProcessorTaskCommand.EventRaised.childCompleted(outputSavedEvent,
            ChildTaskCompleted(input.taskId, parentTaskId))
        case None =>
          RescueProcessorTaskCommand.EventRaised.completed(outputSavedEvent,
            TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
      }
  }
}

  /**
   * Raises TaskEnded for the given id without loading any context.
   */
  override def endTask = EndTaskCommand { input =>
  EndTaskCommand.EventRaised(TaskEnded(input.taskId))
}

  /**
   * Saves the supplied output JSON as given, with no context lookup or exit check.
   */
  override def rescueSelfMiFlowTask = RescueSelfMiFlowTaskCommand { input =>
  RescueSelfMiFlowTaskCommand.EventRaised( TaskOutputSaved(input.taskId, input.outputJson))
}

  /**
   * The timeout handlers build the TaskContext straight from the task id instead of going through
   * domainLogicRef. Only flowId, and here fqName, are taken from it.
   */
  override def scheduleTimeout = ScheduleTimeoutCommand { input =>
  val taskContext = TaskContext(input.taskId)
  ScheduleTimeoutCommand.EventRaised(TaskTimeoutScheduled(
    taskContext.flowId,
    input.taskId,
    taskContext.fqName,
    input.state,
    input.at))
}

  override def cancelTimeout = CancelTimeoutCommand { input =>
  val taskContext = TaskContext(input.taskId)
  CancelTimeoutCommand.EventRaised(TaskTimeoutCancelled(
    taskContext.flowId,
    input.taskId,
    input.state))
}

  override def satisfyTimeout = SatisfyTimeoutCommand { input =>
  val taskContext = TaskContext(input.taskId)
  SatisfyTimeoutCommand.EventRaised(TaskTimeoutSatisfied(
    taskContext.flowId,
    input.taskId,
    input.state))
}

}
