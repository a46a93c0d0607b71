/*
 * Checks priority changes, tags and comments on flows and their tasks over HTTP. Every test first
 * creates a shop::order flow, or a shop::price flow whose SELF task fails. Writes go through post
 * and are checked afterwards through the tag, comment and task queries or through stream events,
 * which arrive after the reply. The last test checks the refusals for unknown flows, tasks and
 * task names.
 */
package cytevo

import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import com.quamevex.valeymongo.flowtag.FlowTagQuery
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeymongo.tasktag.TaskTagQuery
import com.quamevex.valeystream.stream.{CommentAddedToFlow, CommentAddedToTask}
import cytevo.ValeyServerTestNode._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, Json}

/** Priority, tags and comments of a flow and of its tasks, over HTTP through the real start. */
class TagCommentPriorityJobsTest {
  // FailingPriceTask always throws, so the single price task of shop::price stays in EXCEPTION_Q.
  // Team SHOP has only alice, as FlowSupervisor.
  ValeyServerTestNode.start(
    """smile.flows = [{
      |  name = "shop::order"
      |  nets = [{name = main, connectors = [{name = START, outbound = [review]}, {name = PACK, inbound = [review], outbound = [ship]},
      |    {name = END, inbound = [ship]}]}]
      |  tasks = [{name = review, type = MANUAL, distribution {user = true}}, {name = ship, type = MANUAL, distribution {user = true}}]
      |}, {
      |  name = "shop::price"
      |  nets = [{name = main, connectors = [{name = START, outbound = [price]}, {name = END, inbound = [price]}]}]
      |  tasks = [{name = price, type = SELF, implementation = cytevo.FailingPriceTask}]
      |}]
      |ResourceConnector.teams = "[{\"teamCode\": \"SHOP\", \"fqFlowNames\": [\"shop::order\", \"shop::price\"], \"members\": [{\"userName\": \"alice\", \"role\": \"FlowSupervisor\", \"maxTaskSize\": 0}]}]"
      |""".stripMargin)

  private def create(fqFlowName: String): ObjectId = createFlow("fqFlowName" -> fqFlowName, "netName" -> "main")

  /** A new order and the id of its task review, once it waits to be pulled. */
  private def newFlow(): (ObjectId, ObjectId) = {
    // The review task is started at once, so its id can be taken as soon as it reaches
    // TO_BE_PULLED.
    val flowId = create("shop::order")
    (flowId, taskIn(flowId, "review", TaskState.TO_BE_PULLED))
  }

  /**
   * This waits until the named task of the flow is in the given state, then answers only its id.
   */
  private def taskIn(flowId: ObjectId, taskName: String, state: TaskState): ObjectId =
    eventually(TaskEntryQuery().flowEntry_oid.is(flowId).taskName.is(taskName).state.is(state).findOne)._id

  /**
   * Passing the path as the assertion message makes a failure name the endpoint.
   */
  private def ok(path: String, body: (String, Json.JsValueWrapper)*): Unit = assertEquals(200, post(path, Json.obj(body: _*))._1, path)

  @Test def aFlowsPriorityChangeReachesItsOpenTaskAndATasksOwnChangeOnlyThatTask(): Unit = {
    val (flowId, taskId) = newFlow()
    // A flow priority change is copied onto the open review task, and the flow's own row shows 5
    // as well.
    ok("flow/change-priority", "flowId" -> flowId.toHexString, "priority" -> 5)
    eventually(TaskEntryQuery.withId(taskId).priority.is(5).findOne)
    assertEquals(5, FlowEntryQuery.findById(flowId).get.priority)
    // A task priority change touches only the task, so the flow keeps 5.
    ok("task/change-priority", "taskId" -> taskId.toHexString, "priority" -> 7)
    eventually(TaskEntryQuery.withId(taskId).priority.is(7).findOne)
    assertEquals(5, FlowEntryQuery.findById(flowId).get.priority)
  }

  @Test def aSelfTaskWaitingInTheExceptionQueueTakesItsOwnAndItsFlowsPriorityChange(): Unit = {
    val flowId = create("shop::price")
    // A task in EXCEPTION_Q still takes both kinds of change: first its own 3, then the flow's 4.
    val taskId = taskIn(flowId, "price", TaskState.EXCEPTION_Q)
    ok("task/change-priority", "taskId" -> taskId.toHexString, "priority" -> 3)
    eventually(TaskEntryQuery.withId(taskId).priority.is(3).findOne)
    ok("flow/change-priority", "flowId" -> flowId.toHexString, "priority" -> 4)
    eventually(TaskEntryQuery.withId(taskId).priority.is(4).findOne)
  }

  @Test def flowTagsAreAddedPerValueAndRemovedByValueOrByKey(): Unit = {
    val (flowId, _) = newFlow()
    def tags = FlowTagQuery().flowEntry_oid.is(flowId).find.map(row => row.key -> row.value).toSet
    // color gets two values, red and blue, and size gets one, so tags hold several values under
    // one key.
    for ((key, value) <- List("color" -> "red", "color" -> "blue", "size" -> "big"))
      ok("flow/add-tag", "flowId" -> flowId.toHexString, "key" -> key, "value" -> value)
    // remove-tag-value drops one value of a key, while remove-tag drops every value of the key.
    // Only color blue remains.
    ok("flow/remove-tag-value", "flowId" -> flowId.toHexString, "key" -> "color", "value" -> "red")
    ok("flow/remove-tag", "flowId" -> flowId.toHexString, "key" -> "size")
    eventually(Some(tags).filter(_ == Set("color" -> "blue")))
  }

  @Test def taskTagsAreAddedPerValueAndRemovedByValueOrByKey(): Unit = {
    val (_, taskId) = newFlow()
    def tags = TaskTagQuery().taskEntry_oid.is(taskId).find.map(row => row.key -> row.value).toSet
    for ((key, value) <- List("color" -> "red", "color" -> "blue", "size" -> "big"))
      ok("task/add-tag", "taskId" -> taskId.toHexString, "key" -> key, "value" -> value)
    ok("task/remove-tag-value", "taskId" -> taskId.toHexString, "key" -> "color", "value" -> "red")
    ok("task/remove-tag", "taskId" -> taskId.toHexString, "key" -> "size")
    eventually(Some(tags).filter(_ == Set("color" -> "blue")))
  }

  @Test def commentsReachTheFlowItsTaskAndATaskCreatedLater(): Unit = {
    val (flowId, taskId) = newFlow()
    // This post has user set to None instead of post's default, and the author is carl from the
    // body.
    assertEquals(200, post("flow/add-comment", Json.obj("flowId" -> flowId.toHexString, "comment" -> "rush", "userName" -> "carl"), user = None)._1)
    ok("task/add-comment", "taskId" -> taskId.toHexString, "comment" -> "checked", "userName" -> "alice")
    assertEquals(200, post("flow/add-comment-to-task",
      Json.obj("flowId" -> flowId.toHexString, "taskName" -> "review", "comment" -> "looks fine", "userName" -> "carl"), user = None)._1)
    // ship does not exist yet, so the comment is stored as a future comment entry for that task
    // name.
    assertEquals(200, post("flow/add-comment-to-task",
      Json.obj("flowId" -> flowId.toHexString, "taskName" -> "ship", "comment" -> "fragile", "userName" -> "carl"), user = None)._1)
    eventually(FutureCommentEntryQuery().flowId.is(flowId).taskName.is("ship").findOne)
    eventually(events.find(_ == CommentAddedToFlow(flowId, "carl", "rush")))
    eventually(events.find(_ == CommentAddedToTask(flowId, taskId, "alice", "checked")))
    eventually(events.find(_ == CommentAddedToTask(flowId, taskId, "carl", "looks fine")))

    ok("task/pull-task", "taskId" -> taskId.toHexString, "userName" -> "alice")
    ok("task/start", "taskId" -> taskId.toHexString)
    ok("task/save-and-complete", "taskId" -> taskId.toHexString, "outputJson" -> "{}")
    val shipId = taskIn(flowId, "ship", TaskState.TO_BE_PULLED)
    // Once review is completed, ship is created and the stored comment reaches it as
    // CommentAddedToTask.
    eventually(events.find(_ == CommentAddedToTask(flowId, shipId, "carl", "fragile")))
  }

  @Test def commandsOnAnUnknownFlowTaskOrTaskNameAreRefusedWithTheFailedConstraint(): Unit = {
    // A freshly generated ObjectId matches no flow and no task.
    val unknown = new ObjectId().toHexString
    def refused(path: String, body: (String, Json.JsValueWrapper)*): Set[String] = {
      val (status, reply) = post(path, Json.obj(body: _*))
      assertEquals(400, status, path)
      (reply \ "require").as[JsObject].keys.toSet
    }
    assertEquals(Set("flowIdExists"), refused("flow/change-priority", "flowId" -> unknown, "priority" -> 2))
    assertEquals(Set("flowIdExists"), refused("flow/add-tag", "flowId" -> unknown, "key" -> "color", "value" -> "red"))
    assertEquals(Set("taskIdExists"), refused("task/remove-tag", "taskId" -> unknown, "key" -> "color"))
    assertEquals(Set("taskIdExists"), refused("task/add-comment", "taskId" -> unknown, "comment" -> "checked", "userName" -> "alice"))
    // The flow exists but has no task named invoice, so only taskNameExists fails.
    assertEquals(Set("taskNameExists"), refused("flow/add-comment-to-task",
      "flowId" -> newFlow()._1.toHexString, "taskName" -> "invoice", "comment" -> "late", "userName" -> "carl"))
  }
}
