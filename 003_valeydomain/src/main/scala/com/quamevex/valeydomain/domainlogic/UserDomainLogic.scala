/*
 * Declares per-user task queries scoped to a flow and a task name: a count of active tasks, and
 * optional ids of the first started task, the first allocated task and the next task to pull
 * within a team.
 */
package com.quamevex.valeydomain.domainlogic

import com.iteration3.smile.Id

trait UserDomainLogic {
  def getNoOfActiveTasks(userName: String, fqFlowName: String, taskName: String): Int
  def getFirstStartedTaskId(userName: String, fqFlowName: String, taskName: String): Option[Id]
  def getFirstAllocatedTaskId(userName: String, fqFlowName: String, taskName: String): Option[Id]
  def getNextToBePullTaskId(userName: String, teamCode: String, fqFlowName: String, taskName: String): Option[Id]

}
