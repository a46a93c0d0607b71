/*
 * Holds four domain-logic services; each lazy val calls Smile.grab only on first read and reuses
 * that result afterwards, so building the holder looks up none of them.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile
import com.quamevex.resourceconnector.domainlogic.FlowConnectorDomainLogic
import com.quamevex.valeydomain.domainlogic.{FlowDomainLogic, TaskDomainLogic, UserDomainLogic}

class DomainLogicRef {
  lazy val flowDomain:FlowDomainLogic = Smile.grab[FlowDomainLogic]
  lazy val taskDomain:TaskDomainLogic = Smile.grab[TaskDomainLogic]
  lazy val userDomain:UserDomainLogic = Smile.grab[UserDomainLogic]
  lazy val flowConnector:FlowConnectorDomainLogic = Smile.grab[FlowConnectorDomainLogic]
}
