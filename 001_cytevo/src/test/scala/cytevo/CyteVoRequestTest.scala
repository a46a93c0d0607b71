/*
 * Checks reverse routes and how a secured post answers a missing user, unparseable input, a
 * missing field and a failed Pre constraint, and reads one task reader reply. Reverse-routed URLs
 * are posted through ValeyServerTestNode after their mount prefix is removed.
 */
package cytevo

import cytevo.writer.flow.{CreateAction, ReverseFlowWebWriterCode}
import cytevo.writer.task.ReverseTaskWebWriterCode
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, Json}
import play.api.mvc.Call

class CyteVoRequestTest {
  ValeyServerTestNode.start()

  /**
   * Both reverse routers are built with RoutesPrefix.prefix, so the URLs they give include the
   * /valey-api mount that router.Routes adds.
   */
  private def flowWriter = new ReverseFlowWebWriterCode(RoutesPrefix.prefix)
  private def taskWriter = new ReverseTaskWebWriterCode(RoutesPrefix.prefix)

  /** The status and the JSON body of a post signed in as bob (or of nobody). */
  private def post(call: Call, body: JsObject, user: Option[String] = Some("bob")): (Int, JsObject) = {
    // ValeyServerTestNode.post takes paths below /valey-api/, like the "task/cancel" paths in
    // ContainerJobsTest, so the mount is cut off the reverse-routed URL.
    val (code, reply) = ValeyServerTestNode.post(call.url.stripPrefix("/valey-api/"), body, user)
    (code, reply.as[JsObject])
  }

  @Test def reverseRoutesGiveTheActionsUrls(): Unit = {
    // The reverse URL of create is "/" followed by its Input's routerUrlFragment, which already
    // starts with valey-api.
    assertEquals("/" + CreateAction.Input("demo::approval").routerUrlFragment, flowWriter.createAction().url)
    assertEquals("/valey-api/flowmeta/get-mermaid-json", cytevo.reader.flowmeta.routes.FlowMetaWebReaderCode.getMermaidJsonView().url)
  }

  @Test def securedPostWithoutAUserAnswers401(): Unit =
    assertEquals(401, post(flowWriter.createAction(), Json.obj("fqFlowName" -> "demo::approval"), user = None)._1)

  @Test def inputThatDoesNotParseAnswers400WithTheReason(): Unit = {
    // "not-an-id" fails the Id read, so the 400 reply names obj.taskId among its errors.
    val (code, body) = post(taskWriter.assignAction(), Json.obj("taskId" -> "not-an-id", "toUserName" -> "ann"))
    assertEquals(400, code)
    assertTrue((body \ "errors").as[JsObject].keys.contains("obj.taskId"))
  }

  @Test def missingRequiredFieldAnswers400WithTheField(): Unit = {
    val (code, body) = post(flowWriter.stallAction(), Json.obj("fqFlowName" -> "demo::approval"))
    assertEquals(400, code)
    assertEquals(Set("obj.netName"), (body \ "errors").as[JsObject].keys)
  }

  @Test def refusedPreConstraintAnswersItsStatusWithTheConstraint(): Unit = {
    // netName "nowhere" parses as a string but fails the Pre constraint netExists. The 400 reply
    // lists that constraint under require, not under errors.
    val (code, body) = post(flowWriter.createAction(), Json.obj("fqFlowName" -> "demo::approval", "netName" -> "nowhere"))
    assertEquals(400, code)
    assertEquals(Set("netExists"), (body \ "require").as[JsObject].keys)
  }

  @Test def taskReaderListsTheTaskNamesOfAFlow(): Unit = {
    assertEquals((200, Json.obj("taskNameList" -> List("approve"))), ValeyServerTestNode.get("task/get-task-name-list?fqFlowName=demo::approval"))
  }
}
