package cytevo

import com.iteration3.Smile
import com.iteration3.smile.Id
import com.iteration3.smile.kplay.action.AuthSpi
import com.quamevex.resourceconnector.domainlogic.FlowConnectorDomainLogic
import com.quamevex.valeydomain.domainlogic.FlowDomainLogic
import play.api.mvc.RequestHeader

object CyteVoObject extends CyteVoTrait {

  def authUser(request: RequestHeader): Option[String] = {
    // Delegates entirely to the AuthSpi that Smile provides; no extra checks here.
    val auth = Smile.grab[AuthSpi]
    auth.getAuthenticatedUser(request)
  }

  /**
   * The user holds a contextual role (such as FlowSupervisor) of a flow when the team directory gives
   * it to them in the flow's own team or, without one, in a team that runs the flow.
   */
  def holdsFlowRole(request: RequestHeader, fqFlowName: String, teamCode: Option[String], contextualList: List[String]): Boolean = {
    val connector = Smile.grab[FlowConnectorDomainLogic]
    authUser(request).exists(connector.getTeamRoleListForUser(_).exists(teamRole => contextualList.contains(teamRole.role) &&
      teamCode.fold(connector.teamCodeExistForFlowName(teamRole.teamCode, fqFlowName))(_ == teamRole.teamCode)))
  }

  /**
   * The same for a flow instance. An unknown flow id is left to the action's own flowIdExists check.
   */
  def holdsFlowRole(request: RequestHeader, flowId: Id, contextualList: List[String]): Boolean =
    Smile.grab[FlowDomainLogic].findFlowContext(flowId).forall(flow => holdsFlowRole(request, flow.flowName, flow.teamCode, contextualList))
}
