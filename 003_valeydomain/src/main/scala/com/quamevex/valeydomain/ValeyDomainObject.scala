/*
 * Module object that exposes the state enums and looks up the distribution role of a manual task.
 */
package com.quamevex.valeydomain

import com.iteration3.smile.flow.Task

object ValeyDomainObject extends ValeyDomainTrait {
  lazy val FlowState = com.quamevex.valey.enums.FlowState
  lazy val TaskState = com.quamevex.valey.enums.TaskState

  /**
   * Gives None when the task is not found, is not a manual task, or has no distribution.
   */
  def getDistributionRole(fqFlowName: String, taskName: String): Option[String] =
    Task.findTask(fqFlowName, taskName).flatMap { task =>
      task.ifManualTask.flatMap { manualTask =>
        manualTask.distribution.map(_.roleName)
      }
    }
}
