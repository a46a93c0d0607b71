/*
 * Answers per-user task queries for a named flow task by delegating each one to the FlowRepo. The
 * repository is looked up through Smile.grab on every access. Counts, first started and first
 * allocated tasks pass straight through. The pull query first reads four-eyes flow ids from
 * AllocationStrategy and hands them to the repository together with the user and team.
 */
package com.quamevex.valeydomain.domainlogic

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.quamevex.valeydomain.custom.AllocationStrategy
import com.quamevex.valeydomain.spi.FlowRepo

class UserDomainLogicCode extends UserDomainLogic {

  /**
   * Being a def, this repeats the lookup on every call instead of keeping one instance.
   */
  def flowRepo: FlowRepo = Smile.grab[FlowRepo]

  override def getNoOfActiveTasks(userName: String, fqFlowName: String, taskName: String): Int = {
    flowRepo.getNoOfActiveTasks(userName, fqFlowName, taskName)
  }

  override def getFirstStartedTaskId(userName: String, fqFlowName: String, taskName: String): Option[Id] = {
    flowRepo.getFirstStartedTask(userName, fqFlowName, taskName)
  }

  override def getFirstAllocatedTaskId(userName: String, fqFlowName: String, taskName: String): Option[Id] = {
    flowRepo.getFirstAllocatedTask(userName, fqFlowName, taskName)
  }

  override def getNextToBePullTaskId(userName: String, teamCode: String, fqFlowName: String, taskName: String): Option[Id] = {
    val fourEyesFlowIdList = AllocationStrategy.readFourEyesFlowIdList(userName, fqFlowName, taskName)
    // The repository query takes a list of teams, so the single team code is wrapped in a
    // one-element list.
    flowRepo.readTopTaskIdToBePulled(teamCode::Nil,fqFlowName,taskName,userName,fourEyesFlowIdList)
  }

}
