package com.quamevex.resourceconnector.domainlogic

/**
 * The resource directory the engine asks about teams: which teams run which flows, the roles their
 * users hold, and how many active tasks a role lets a user keep.
 */
trait FlowConnectorDomainLogic {
  def getTeamCodes(fqFlowName: String): List[String]
  def teamCodeExistForFlowName(teamCode: String, fqFlowName: String): Boolean
  def getTeamRoleListForUser(userName: String): List[TeamRole]
  def getMaxTaskSizeByRoleName(userName: String, teamCode: String, roleName: String): Int
  def getUserAndMaxTaskSizeListByRoleName(teamCode: String, roleName: String): List[(String, Int)]
  def getSubTeamCode(teamCode: String, taskName: String): Option[String]
  def userCanWorkOnTask(teamCode: String, fqFlowName: String, taskName: String, userName: String): Boolean
}

/**
 * One role a user holds in one team.
 */
case class TeamRole(teamCode: String, role: String)
