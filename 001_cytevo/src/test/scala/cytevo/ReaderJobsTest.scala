/*
 * Reads the query views, the Mermaid diagram and the Swagger spec over HTTP from a server started
 * with two shop flows. The view helper builds an encoded query string and unwraps replies that
 * arrive as JSON text. Exit-check views answer a list of key/value pairs naming what is still
 * missing. The Swagger test then requests every path that the spec lists, to show that each one is
 * mounted.
 */
package cytevo

import java.net.URLEncoder

import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import cytevo.ValeyServerTestNode._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, JsValue, Json}

/** The reader views, the flow diagram and the Swagger spec, over HTTP through the real start. */
class ReaderJobsTest {
  // In shop::order, net main checks total and currency on exit, and task review checks decision;
  // net express has no check.
  ValeyServerTestNode.start(
    """smile.flows = [{
      |  name = "shop::order"
      |  nets = [{name = main, exitCheck = [total, currency], connectors = [{name = START, outbound = [review]}, {name = END, inbound = [review]}]},
      |    {name = express, connectors = [{name = START, outbound = [review]}, {name = END, inbound = [review]}]}]
      |  tasks = [{name = review, label = "Review the order", type = MANUAL, exitCheck = [decision], distribution {user = true}}]
      |}, {
      |  name = "shop::refund"
      |  nets = [{name = main, connectors = [{name = START, outbound = [pay]}, {name = END, inbound = [pay]}]}]
      |  tasks = [{name = pay, type = MANUAL, distribution {user = true}}]
      |}]
      |""".stripMargin)

  /** GETs the view with the query parameters; answers the status and the reply parsed as JSON. */
  private def view(path: String, parameters: (String, String)*): (Int, JsValue) = {
    // For example, view("x", "document" -> "{}") requests x?document=%7B%7D. With no parameters,
    // mkString still appends a lone "?". A reply that is a JSON string is parsed again, and any
    // other reply is kept as it is.
    val (status, reply) = get(path + parameters.map { case (key, value) => s"$key=${URLEncoder.encode(value, "UTF-8")}" }.mkString("?", "&", ""))
    (status, reply.asOpt[String].fold(reply)(Json.parse))
  }

  private def create(fqFlowName: String, netName: String, initDocument: String = "{}"): ObjectId =
    createFlow("fqFlowName" -> fqFlowName, "netName" -> netName, "initDocument" -> initDocument)

  /**
   * missing() with no keys gives an empty array, which is how a view reports that nothing is
   * missing.
   */
  private def missing(keys: String*) = Json.toJson(keys.map(key => Json.obj("key" -> key, "value" -> "missing")))

  @Test def exitChecksNameTheFieldsTheDocumentOrOutputWouldStillMiss(): Unit = {
    val flowId = create("shop::order", "main", """{"total": 5}""")
    // The flow document already holds total 5, so an empty extra document leaves only currency
    // missing. Adding currency clears the list.
    assertEquals((200, missing("currency")), view("flow/exit-check-with-output", "flowId" -> flowId.toHexString, "document" -> "{}"))
    assertEquals((200, missing()), view("flow/exit-check-with-output", "flowId" -> flowId.toHexString, "document" -> """{"currency": "EUR"}"""))
    val taskId = eventually(TaskEntryQuery().flowEntry_oid.is(flowId).state.is(TaskState.TO_BE_PULLED).findOne)._id.toHexString
    // The task view checks outputData against the task's own exitCheck, decision.
    assertEquals((200, missing("decision")), view("task/exit-check-with-output", "taskId" -> taskId, "outputData" -> "{}"))
    assertEquals((200, missing()), view("task/exit-check-with-output", "taskId" -> taskId, "outputData" -> """{"decision": "ok"}"""))
  }

  @Test def stalledNetsCountTheirWaitingFlowsAndListThem(): Unit = {
    assertEquals(200, post("flow/stall", Json.obj("fqFlowName" -> "shop::order", "netName" -> "express"))._1)
    // stall-all stalls every net of shop::refund, so both refunds on main are counted.
    assertEquals(200, post("flow/stall-all", Json.obj("fqFlowName" -> "shop::refund"))._1)
    val flowId = create("shop::order", "express", """{"total": 9}""")
    create("shop::refund", "main")
    create("shop::refund", "main")
    def count(fqFlowName: String, netName: String, count: Int) = Json.obj("fqFlowName" -> fqFlowName, "netName" -> netName, "count" -> count)
    val counted = Set(count("shop::order", "express", 1), count("shop::refund", "main", 2))
    // The expected set holds each stalled net with its waiting flows: one order on express and two
    // refunds on main. Net main of shop::order is not stalled and is absent.
    eventually(Some(view("flow/get-flow-stall-set-list")._2.as[Set[JsObject]]).filter(_ == counted))
    val (status, stalled) = view("flow/get-flow-stall-list", "fqFlowName" -> "shop::order", "netName" -> "express")
    assertEquals(200, status)
    assertEquals(List(flowId.toHexString), (stalled \\ "flowId").map(_.as[String]).toList)
    // initData comes back as a JSON string holding the init document.
    assertEquals(Json.obj("total" -> 9), Json.parse((stalled(0) \ "initData").as[String]))
    assertEquals(List(), view("flow/get-flow-stall-list", "fqFlowName" -> "shop::order", "netName" -> "main")._2.as[List[JsObject]])
  }

  @Test def theDiagramOfAFlowNetIsItsMermaidJsonAndOfAnUnknownNetAnEmptyObject(): Unit = {
    val (status, diagram) = view("flowmeta/get-mermaid-json", "fqFlowName" -> "shop::order", "netName" -> "main")
    assertEquals(200, status)
    val mermaid = Json.parse(diagram.as[String])
    assertEquals("shop::order", (mermaid \ "fqFlowName").as[String])
    assertTrue((mermaid \ "mermaid").as[String].contains("t_review[Review the order]"))
    // For an unknown net the view answers the string {} rather than an error.
    assertEquals("{}", view("flowmeta/get-mermaid-json", "fqFlowName" -> "shop::order", "netName" -> "nowhere")._2.as[String])
  }

  @Test def theSwaggerSpecIsServedAndEveryPathItNamesIsMounted(): Unit = {
    val (status, spec) = get("swagger.json")
    assertEquals(200, status)
    val operations = (spec \ "paths").as[Map[String, JsObject]].toList.flatMap { case (path, methods) => methods.keys.map(path -> _) }
    // The count is of path and method pairs, not of paths.
    assertEquals(59, operations.size)
    // Every operationId in the spec must be an action name known to CyteVoMetaData, and every such
    // action name must appear, so the spec and the action map cannot drift apart.
    assertEquals((spec \\ "operationId").map(_.as[String]).toSet, CyteVoMetaData.actionNameMap.keySet)
    for ((path, method) <- operations) {
      assertTrue(path.startsWith("/valey-api/"), path)
      val mountedPath = path.stripPrefix("/valey-api/")
      // The body is empty, so most calls are refused, and only a 404 would show that a path is not
      // mounted.
      val reply = if (method == "post") post(mountedPath, Json.obj()) else get(mountedPath)
      assertNotEquals(404, reply._1, s"$method $path")
    }
  }
}
