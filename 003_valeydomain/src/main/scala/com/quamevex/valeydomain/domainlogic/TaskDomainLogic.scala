/*
 * Declares the domain queries the workflow engine asks about tasks. Some are keyed by a task id
 * and others by a fully qualified flow name plus task name. Most members are abstract. The
 * concrete helpers are built on top of them: isAllocatableTask ORs three kind checks, and every
 * isIn*, isActive and isTerminated helper reads state once and tests the result with among. An
 * implementation therefore only has to supply state for all of those predicates to work.
 */
package com.quamevex.valeydomain.domainlogic

import com.iteration3.smile.Id
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.ValeyDomainObject
import com.quamevex.valeydomain.custom._

trait TaskDomainLogic {

  def isTaskStalled(fqFlowName:String,taskName:String,netName:Option[String]):Boolean
  def isNopTask(fqFlowName: String, taskName: String): Boolean
  def taskNameExists(fqFlowName: String, taskName: String): Boolean
  def taskDistributionPulled(fqFlowName: String, taskName: String): Boolean
  def taskDistributionSystemPushed(fqFlowName: String, taskName: String): Boolean
  def taskIdExists(taskId: Id): Boolean
  def findTaskContext(taskId: Id): Option[TaskContext]
  def selectChildFlowNet(fqTaskName: String): Option[String]
  def isBeingDeferred(taskId: Id):Boolean
  def isSelfTask(taskId: Id): Boolean
  def isProcessorTask(taskId: Id): Boolean
  def isMiTask(taskId: Id): Boolean
  def isManualTask(taskId: Id): Boolean
  def isFlowTask(taskId: Id): Boolean
  def isItFlowTask(fqFlowName: String, taskName: String): Boolean
  def amongChildFlowNets(fqParentFlowName: String, taskName: String, childFlowNetName: String): Boolean

  /**
   * Manual, processor and self tasks are allocatable. A task that is only a multi-instance or flow
   * task is not. The checks short-circuit left to right, so isProcessorTask and isSelfTask are
   * skipped once an earlier one is true.
   */
  def isAllocatableTask(taskId: Id): Boolean = {
    isManualTask(taskId) || isProcessorTask(taskId) || isSelfTask(taskId)
  }

  /**
   * The single source of truth for every state predicate below. Each of them calls it anew, so
   * each predicate costs one lookup.
   */
  def state(taskId: Id): TaskState
  def isInStalled(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.STALLED)
  def isInCreated(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.CREATED)
  def isInToBeAllocatedBySuper(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.TO_BE_ALLOCATED)
  def isInToBePulled(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.TO_BE_PULLED)
  def isInRU(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.RESOURCE_UNAVAILABLE)
  def isInAllocated(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.ALLOCATED)
  def isInStarted(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.STARTED)
  def isInPartiallyCompleted(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.PARTIALLY_COMPLETED)
  def isInExceptionQ(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.EXCEPTION_Q)
  def isInExitQ(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.EXIT_Q)
  def isInPendingCancelled(taskId: Id): Boolean = state(taskId).among(ValeyDomainObject.TaskState.PENDING_CANCELLED)

  /**
   * Nine states count as active. STALLED and PENDING_CANCELLED appear in neither this list nor the
   * isTerminated list, so a task in either state makes both isActive and isTerminated false.
   */
  def isActive(taskId: Id): Boolean = state(taskId).among(
    ValeyDomainObject.TaskState.CREATED,
    ValeyDomainObject.TaskState.TO_BE_ALLOCATED,
    ValeyDomainObject.TaskState.TO_BE_PULLED,
    ValeyDomainObject.TaskState.RESOURCE_UNAVAILABLE,
    ValeyDomainObject.TaskState.ALLOCATED,
    ValeyDomainObject.TaskState.STARTED,
    ValeyDomainObject.TaskState.PARTIALLY_COMPLETED,
    ValeyDomainObject.TaskState.EXCEPTION_Q,
    ValeyDomainObject.TaskState.EXIT_Q
  )

  /**
   * Completed, force-completed, cancelled and reset tasks count as terminated. RESET is grouped
   * here with the finishing states rather than with the active ones.
   */
  def isTerminated(taskId: Id): Boolean = state(taskId).among(
    ValeyDomainObject.TaskState.COMPLETED,
    ValeyDomainObject.TaskState.FORCE_COMPLETED,
    ValeyDomainObject.TaskState.CANCELLED,
    ValeyDomainObject.TaskState.RESET
  )

  def isAssigned(taskId: Id): Boolean
  def notSuspended(taskId: Id): Boolean
  def mergeOutput(taskId: Id, jsonString: String): Option[String]
  def allChildrenTasksTerminated(taskId: Id): Boolean
  def childFlowTerminated(taskId: Id): Boolean
  def isChildFlowCompleted(taskId: Id): Boolean
  def isAssignedTo(taskId: Id, userName: String):Boolean
  def hasUserDeallocatedTask(taskId: Id, userName: String): Boolean

}
