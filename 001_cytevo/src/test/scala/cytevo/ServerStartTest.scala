/*
 * Walks one user through the whole life of a demo::approval flow on a server with default
 * settings, over HTTP. It checks the greeting, lists the flow names, creates a flow, then pulls,
 * starts and completes its one task until FlowEnded appears.
 */
package cytevo

import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeystream.stream.FlowEnded
import cytevo.ValeyServerTestNode._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsString, Json}

class ServerStartTest {
  ValeyServerTestNode.start()

  @Test def aNewUserCreatesAFlowAndWorksItsTaskToTheEnd(): Unit = {
    assertEquals((200, JsString("Play module CyteVo is ready.")), get(""))
    // The default settings define demo::approval as the only flow.
    assertEquals(Json.obj("fqFlowNameList" -> List("demo::approval")), get("flow/get-flow-name-list")._2)
    val (status, created) = post("flow/create", Json.obj("fqFlowName" -> "demo::approval", "netName" -> "main", "teamCode" -> "DEMO"))
    assertEquals(200, status)
    val flowId = new ObjectId((created \ "flowId").as[String])
    // The task is created after the create reply, so eventually waits until it is TO_BE_PULLED.
    val taskId = eventually(TaskEntryQuery().flowEntry_oid.is(flowId).state.is(TaskState.TO_BE_PULLED).findOne)._id
    // Pulling, starting and then save-and-complete must come in this order; the output is a JSON
    // string.
    assertEquals(200, post("task/pull-task", Json.obj("taskId" -> taskId.toHexString, "userName" -> "alice"))._1)
    assertEquals(200, post("task/start", Json.obj("taskId" -> taskId.toHexString))._1)
    assertEquals(200, post("task/save-and-complete", Json.obj("taskId" -> taskId.toHexString, "outputJson" -> """{"approved": true}"""))._1)
    eventually(events.find(_ == FlowEnded(flowId)))
  }
}
