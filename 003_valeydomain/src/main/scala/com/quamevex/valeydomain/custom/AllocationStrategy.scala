/*
 * Matches users and tasks in two directions: the userName-based allocate methods find the next
 * task a user should pull, while the TaskContext-based allocate and sameUser choose a user for a
 * given task. Both take team roles and per-role caps from FlowConnectorDomainLogic and active-task
 * counts from FlowRepo, and admit a user only while the count is below the cap. Four-eyes
 * distribution settings and deallocation lists also narrow the choice. No state is held, and
 * collaborators are looked up through Smile on each call.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.quamevex.valeydomain._
import com.quamevex.valeydomain.spi._
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.resourceconnector.domainlogic._
import com.iteration3.smile._
import com.iteration3.smile.flow.{Flow, ManualTask}

object AllocationStrategy {
  /**
   * A def, so FlowRepo is fetched from Smile on every use, not cached.
   */
  def flowRepo: FlowRepo = Smile.grab[FlowRepo]

  def allocate(
    userName: String,
    fqFlowName: String,
    taskName: String): Option[Id] = {

    // Keeps a team code only when the user holds, in that team, the task's distribution role, the
    // flow lists that team, and the user's active count is strictly below the role's cap; with a
    // cap of 3, a user holding 3 active tasks yields no code.
    val teamCodeList =
      for {
        teamRoleForUser <- Smile.grab[FlowConnectorDomainLogic].getTeamRoleListForUser(userName)
        role <- ValeyDomainObject.getDistributionRole(fqFlowName, taskName).toList if role == teamRoleForUser.role
        teamCode <- Smile.grab[FlowConnectorDomainLogic].getTeamCodes(fqFlowName) if teamCode == teamRoleForUser.teamCode
        activeTaskSize = flowRepo.getNoOfActiveTasks(userName, fqFlowName, taskName)
        maxTaskSizeAllowed = Smile.grab[FlowConnectorDomainLogic].getMaxTaskSizeByRoleName(userName, teamCode, role) if activeTaskSize < maxTaskSizeAllowed
      } yield teamCode

    // These are the flow entry ids where this user holds the four-eyes counterpart task, passed on
    // with the team codes.
    val fourEyesFlowIdList = readFourEyesFlowIdList(userName, fqFlowName, taskName)

    Smile.grab[FlowRepo].readTopTaskIdToBePulled(teamCodeList, fqFlowName, taskName, userName, fourEyesFlowIdList)
  }

  def allocate(
    userName: String,
    fqFlowName: String): Option[Id] = {
    // Applies the same filtering to every real task in the flow, giving (teamCode, taskName,
    // fourEyesFlowIdList) triples. An unknown flow yields an empty list.
    val teamCodeTaskNameFourEyesFlowIdListTripletList = {
      for {
        flow <- Flow.findFlow(fqFlowName).toList
        task <- flow.realTaskList
        taskName = task.name
        teamRoleForUser <- Smile.grab[FlowConnectorDomainLogic].getTeamRoleListForUser(userName)
        role <- ValeyDomainObject.getDistributionRole(fqFlowName, taskName).toList if role == teamRoleForUser.role
        teamCode <- Smile.grab[FlowConnectorDomainLogic].getTeamCodes(fqFlowName) if teamCode == teamRoleForUser.teamCode
        activeTaskSize = flowRepo.getNoOfActiveTasks(userName, fqFlowName, taskName)
        maxTaskSizeAllowed = Smile.grab[FlowConnectorDomainLogic].getMaxTaskSizeByRoleName(userName, teamCode, role) if activeTaskSize < maxTaskSizeAllowed
        fourEyesFlowIdList = readFourEyesFlowIdList(userName, fqFlowName, taskName)
      } yield (teamCode, taskName, fourEyesFlowIdList)
    }

    Smile.grab[FlowRepo].readTopTaskIdToBePulled(fqFlowName, teamCodeTaskNameFourEyesFlowIdListTripletList, userName)
  }

  /**
   * Returns the user of the last other instance of the sameUserName task, unless that user gave
   * this task back. It is None for non-manual tasks or when the setting is absent.
   */
  def sameUser(taskContext: TaskContext): Option[String] = {
    for {
      task <- taskContext.task.ifManualTask
      distribution <- task.distribution
      otherTaskName <- distribution.sameUserName
      otherTaskContext <- taskContext.flowContext.containingTaskContextList(otherTaskName).filterNot(_.taskId == taskContext.taskId).lastOption
      otherUserName <- otherTaskContext.assignedUserName if Smile.grab[FlowRepo].getDeallocateUserNameList(taskContext.taskId).contains(otherUserName).not
    } yield otherUserName
  }

  def allocate(taskContext: TaskContext): Option[String] = {
    val userNameMaxTaskSizeList = taskContext.flowContext.teamCode match {
      case None => List(taskContext.name -> 100000) // Non team flow. Assuming max task no is 100000 for non team flows.
      case Some(teamCode) =>
        // Falls back to the task name as role when the task is not manual or has no distribution.
        val roleName = taskContext.task match {
          case task: ManualTask => task.distribution.map { _.roleName }.getOrElse { taskContext.task.name }
          case _ => taskContext.task.name
        }
        Smile.grab[FlowConnectorDomainLogic].getUserAndMaxTaskSizeListByRoleName(teamCode, roleName)
    }

    // users who gave the task back, plus the user who did the four-eyes counterpart task
    val dontAllocateToUserNameList = flowRepo.getDeallocateUserNameList(taskContext.taskId) ++ fourEyesUser(taskContext).toList

    selectUser(taskContext, userNameMaxTaskSizeList.filterNot(dontAllocateToUserNameList has _._1), flowRepo)
  }

  private def selectUser(taskContext: TaskContext, userProfileList: List[(String, Int)], flowStorageSpi: FlowRepo): Option[String] = {

    val filteredList = userProfileList.filter {
      case (userName: String, maxTaskSize) =>
        // Strictly below the cap: with a max of 5 a user holding 5 active tasks is not a candidate.
        flowStorageSpi.getNoOfActiveTasks(userName, taskContext.flowName, taskContext.name) < maxTaskSize
    }

    // For example, candidates with 2 and 1 active tasks give the second; on a tie, minBy keeps the
    // earlier one.
    filteredList match {
      case Nil => None
      case List((userName, _)) => Some(userName)
      // several candidates: pick the one with the fewest active tasks
      case List(_, _*) => filteredList.map { u =>
        u -> flowStorageSpi.getNoOfActiveTasks(u._1, taskContext.flowName, taskContext.name)
      }.minBy { _._2 }._1._1.option
    }
  }

  private def fourEyesUser(taskContext: TaskContext): Option[String] = {
    val mayBeManualTask =
      taskContext.task match {
        case task: ManualTask => Some(task)
        case _ => None
      }
    for {
      task <- mayBeManualTask
      distribution <- task.distribution
      otherTaskName <- distribution.fourEyes
      // Unlike sameUser, this takes the first instance of the counterpart task and does not
      // exclude the current task.
      otherTaskContext <- taskContext.flowContext.containingTaskContextList(otherTaskName).headOption
      otherUserName <- otherTaskContext.assignedUserName
    } yield otherUserName
  }

  def readFourEyesFlowIdList(userName: String,
                             fqFlowName: String,
                             taskName: String) = {
    val otherTaskName = Flow.findFlow(fqFlowName).flatMap { flow =>
      for {
        task <- flow.findTask(taskName)
        manualTask <- task.ifManualTask
        distribution <- manualTask.distribution
        fourEyesTaskName <- distribution.fourEyes
      } yield fourEyesTaskName
    }
    // The result is Nil when no four-eyes task is configured. Otherwise every counterpart entry
    // assigned to userName adds its flowEntry_oid.
    otherTaskName.map { fourEyesTaskName =>
      TaskEntryQuery().fqFlowName.is(fqFlowName).taskName.is(fourEyesTaskName).assignedUserName.is(userName).find.map { _.flowEntry_oid }
    }.getOrElse(Nil)
  }
}
