/*
 * Implements the task queries by reading several sources. Stored task records are read through
 * TaskEntryQuery, flow and task definitions through Flow and Task, and stalled, deallocation and
 * child-net records through their query builders. Child-flow and child-task status is delegated to
 * the FlowRepo obtained from Smile. Per-task kind checks, assignment checks and output merging all
 * read a TaskContext through one shared Memo built on TaskContext.apply. findTaskContext instead
 * goes through TaskContext.find and returns an Option.
 */
package com.quamevex.valeydomain.domainlogic

import com.iteration3.Smile
import com.iteration3.smile.flow._
import com.iteration3.smile.{Id, Memo}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.custom._
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.deallocateentry._
import com.quamevex.valeymongo.flowtasktochildflownetentry._
import com.quamevex.valeymongo.taskentry._
import com.quamevex.valeymongo.taskstalled._
import play.api.libs.json._

import scala.util.Try

class TaskDomainLogicCode extends TaskDomainLogic {

  /**
   * Shared by every id-based check that needs a TaskContext. Being lazy, the Memo is only built on
   * first use.
   */
  private lazy val taskContextByTaskId = new Memo[Id, TaskContext](TaskContext.apply)

  override def findTaskContext(taskId: Id): Option[TaskContext] = TaskContext.find(taskId)

  override def taskIdExists(taskId: Id): Boolean = {
    TaskEntryQuery
      .findById(taskId)
      .isDefined
  }

  /**
   * Option.get throws NoSuchElementException when no task entry has this id. Every state predicate
   * in the trait inherits that failure for unknown ids.
   */
  override def state(taskId: Id): TaskState = {
    TaskEntryQuery
      .findById(taskId)
      .map(_.state)
      .get
  }

  override def taskNameExists(fqFlowName: String, taskName: String): Boolean = {
    Flow
      .findFlow(fqFlowName)
      .flatMap(_.findTask(taskName))
      .isDefined
  }

  /**
   * Merges a JSON object into the task's existing output with JsObject ++, where keys from the
   * given object win. For example, existing {"a":1,"b":2} merged with given {"b":3} gives
   * {"a":1,"b":3}, which is then converted to a task output and serialised. Invalid JSON,
   * non-object JSON (the cast fails) or a failed conversion each yield None. The context lookup
   * sits outside the Try, so failures there are not caught.
   */
  def mergeOutput(taskId: Id, jsonString: String): Option[String] = {
    val taskContext = taskContextByTaskId(taskId)

    val existingOutput = taskContext.outputJson
    Try {
      val givenOutput = Json.parse(jsonString).asInstanceOf[JsObject]
      val jsonOutput = existingOutput.++(givenOutput)

      taskContext.task.jsonToTaskOutput(jsonOutput).toJsonString
    }.toOption
  }

  override def allChildrenTasksTerminated(taskId: Id): Boolean = {
    Smile
      .grab[FlowRepo]
      .allChildrenTasksDone(taskId)
  }

  override def childFlowTerminated(taskId: Id): Boolean = {
    Smile
      .grab[FlowRepo]
      .childFlowDone(taskId)
  }

  override def isAssigned(taskId: Id): Boolean =
    taskContextByTaskId(taskId).assignedUserName.isDefined

  /**
   * Returns true when no task entry matches both this id and the suspended filter.
   */
  override def notSuspended(taskId: Id): Boolean = {
    TaskEntryQuery
      .withId(taskId)
      .suspended()
      .exists()
      .notExists
  }

  override def isSelfTask(taskId: Id): Boolean =
    taskContextByTaskId(taskId).isSelfTask

  /**
   * Only a NopTask whose deferred flag is false counts. An unknown flow or task, or any other task
   * type, gives false.
   */
  override def isNopTask(fqFlowName: String, taskName: String): Boolean =
    Task.findTask(fqFlowName, taskName) exists {
      case x: NopTask => !(x.deferred)
      case _ => false
    }

  override def isBeingDeferred(taskId: Id): Boolean =
    taskContextByTaskId(taskId).isDeferredTask

  override def isMiTask(taskId: Id): Boolean =
    taskContextByTaskId(taskId).isMiTask

  override def isFlowTask(taskId: Id): Boolean =
    taskContextByTaskId(taskId).isFlowTask

  override def isProcessorTask(taskId: Id): Boolean =
    taskContextByTaskId(taskId).isProcessorTask

  override def isManualTask(taskId: Id): Boolean =
    taskContextByTaskId(taskId).isManualTask

  override def isChildFlowCompleted(taskId: Id): Boolean = {
    taskContextByTaskId(taskId)
      .childFlowContext
      .exists(_.isCompleted)
  }

  /**
   * An unknown flow or task gives false here, as it does in taskDistributionSystemPushed.
   */
  override def taskDistributionPulled(fqFlowName: String, taskName: String): Boolean = {
    Task.findTask(fqFlowName, taskName) match {
      case Some(task) => task.isDistributionUser
      case None => false
    }
  }

  override def taskDistributionSystemPushed(fqFlowName: String, taskName: String): Boolean = {
    Task.findTask(fqFlowName, taskName) match {
      case Some(task) => task.isDistributionSystem
      case None => false
    }
  }

  override def isAssignedTo(taskId: Id, userName: String):Boolean = taskContextByTaskId(taskId).assignedUserName.contains(userName)

  /**
   * The first query matches stalled records with no net name, so such a record stalls the task
   * whatever net is passed. Only when netName is Some is a second query run for that exact net.
   * For example, with netName None only the net-less record can make this true.
   */
  override def isTaskStalled(fqFlowName:String, taskName:String, netName:Option[String]):Boolean = {
    TaskStalledQuery()
      .fqFlowName.is(fqFlowName).taskName.is(taskName).netName.notExists().exists() ||
      (netName.exists(nn=>TaskStalledQuery()
        .fqFlowName.is(fqFlowName).taskName.is(taskName).netName.is(nn).exists()))
  }

  override def hasUserDeallocatedTask(taskId: Id, userName: String): Boolean = {

    DeallocateEntryQuery()
      .taskEntry_oid().is(taskId)
      .userName().is(userName)
      .exists()
  }

  /**
   * Returns the net name of the one matching entry, or None if no entry has this fully qualified
   * task name.
   */
  override def selectChildFlowNet(fqTaskName: String): Option[String] = {
    FlowTaskToChildFlowNetEntryQuery()
      .fqTaskName.is(fqTaskName)
      .findOne()
      .map(_.netName)
  }

  override def isItFlowTask(fqFlowName: String, taskName: String): Boolean = {
    Task
      .findTask(fqFlowName, taskName)
      .flatMap(_.ifFlowTask)
      .isDefined
  }

  /**
   * Gives false when the task is unknown or is not a flow task, and otherwise checks the child net
   * name against that task's list.
   */
  override def amongChildFlowNets(fqParentFlowName: String, taskName: String, childFlowNetName: String): Boolean = {
    Task
      .findTask(fqParentFlowName, taskName)
      .flatMap(_.ifFlowTask)
      .exists(_.childFlowNetNameList.contains(childFlowNetName))
  }

}
