package com.quamevex.resourceconnector.domainlogic

import com.iteration3.smile.Conf
import com.quamevex.valeydomain.ValeyDomainObject
import play.api.libs.json.{Json, Reads}

/**
 * Reads the teams from the setting `ResourceConnector.teams`, a JSON list such as
 * `[{"teamCode": "T1", "fqFlowNames": ["demo::approval"], "members": [{"userName": "bob", "role": "approver", "maxTaskSize": 5}],
 * "subTeamCodes": {"approve": "T1A"}}]`. Without the setting there are no teams.
 */
class FlowConnectorDomainLogicCode extends FlowConnectorDomainLogic {
  import FlowConnectorDomainLogicCode._

  lazy val teamList: List[Team] =
    Conf("ResourceConnector").getString("teams").map(Json.parse(_).as[List[Team]]).getOrElse(Nil)

  private def members(teamCode: String): List[Member] = teamList.filter(_.teamCode == teamCode).flatMap(_.members)

  override def getTeamCodes(fqFlowName: String): List[String] =
    teamList.filter(_.fqFlowNames.contains(fqFlowName)).map(_.teamCode)

  override def teamCodeExistForFlowName(teamCode: String, fqFlowName: String): Boolean =
    getTeamCodes(fqFlowName).contains(teamCode)

  override def getTeamRoleListForUser(userName: String): List[TeamRole] =
    for (team <- teamList; member <- team.members if member.userName == userName) yield TeamRole(team.teamCode, member.role)

  /**
   * A user who does not hold the role in the team may keep no task of it.
   */
  override def getMaxTaskSizeByRoleName(userName: String, teamCode: String, roleName: String): Int =
    members(teamCode).find(m => m.userName == userName && m.role == roleName).map(_.maxTaskSize).getOrElse(0)

  override def getUserAndMaxTaskSizeListByRoleName(teamCode: String, roleName: String): List[(String, Int)] =
    members(teamCode).filter(_.role == roleName).map(m => m.userName -> m.maxTaskSize)

  override def getSubTeamCode(teamCode: String, taskName: String): Option[String] =
    teamList.find(_.teamCode == teamCode).flatMap(_.subTeamCodes.get(taskName))

  /**
   * The team must run the flow, and the user must hold in it the role the task is distributed to.
   */
  override def userCanWorkOnTask(teamCode: String, fqFlowName: String, taskName: String, userName: String): Boolean =
    teamCodeExistForFlowName(teamCode, fqFlowName) &&
      ValeyDomainObject.getDistributionRole(fqFlowName, taskName).exists(role => members(teamCode).exists(m => m.userName == userName && m.role == role))
}

object FlowConnectorDomainLogicCode {
  case class Member(userName: String, role: String, maxTaskSize: Int)
  case class Team(teamCode: String, fqFlowNames: List[String], members: List[Member], subTeamCodes: Map[String, String] = Map())

  implicit val memberReads: Reads[Member] = Json.reads[Member]
  implicit val teamReads: Reads[Team] = Json.using[Json.WithDefaultValues].reads[Team]
}
