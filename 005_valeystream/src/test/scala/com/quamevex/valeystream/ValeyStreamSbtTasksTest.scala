/*
 * Runs the addRootFlowIdTag task over event numbers 2 to 7 and checks which events got tagged with
 * the root flow id. The tagged events include the root flow's own events and the events of a child
 * flow created under the root's task. The list shows the window includes both bounds.
 */
package com.quamevex.valeystream

import com.iteration3.smile.eventdb.evententry.{EventEntryQuery, EventEntryReader}
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ValeyStreamSbtTasksTest {

  @Test def addRootFlowIdTagTagsTheFlowTreeInTheWindow(): Unit = {
    val node = new StreamTestNode
    try {
      // taskId belongs to the root flow and is the child flow's parentTaskId. childTaskId runs in
      // the child flow.
      val (rootFlowId, taskId, childFlowId, childTaskId) = (new ObjectId(), new ObjectId(), new ObjectId(), new ObjectId())
      def flowCreated(flowId: ObjectId, parentTaskId: Option[ObjectId]) =
        FlowCreated(flowId = flowId, fqFlowName = "order", netName = "main", priority = 1, documentData = "{}", cid = "c", displayId = "d", parentTaskId = parentTaskId)
      // Each node starts with an empty in-memory store, so these events get the numbers 1 to 8
      // shown beside them.
      ValeyStreamWriter.persistEventList(List(
        TaskStarted(taskId, rootFlowId, "check"),          // 1: before the window
        flowCreated(rootFlowId, None),                     // 2
        TaskStarted(taskId, rootFlowId, "check"),          // 3
        flowCreated(childFlowId, Some(taskId)),            // 4
        flowCreated(new ObjectId(), None),                 // 5: another flow
        ChildFlowForceCompleted(childFlowId, taskId),      // 6
        TaskStarted(childTaskId, childFlowId, "pack"),     // 7
        TaskStarted(taskId, rootFlowId, "check")))         // 8: after the window

      ValeyStreamSbtTasks.main(Array("addRootFlowIdTag", s"rootFlowId=${rootFlowId.toHexString}", "lowerEventNo=2", "upperEventNo=7"))

      val tagged = EventEntryReader("ValeyStream").find(EventEntryQuery().tags.matches("rootFlowId" -> rootFlowId)._id.asc)
      // Numbers 2 and 3 are the root's events. Numbers 4, 6 and 7 belong to the child flow. Number
      // 5 is another flow. Numbers 1 and 8 fall outside the window.
      assertEquals(List(2L, 3L, 4L, 6L, 7L), tagged.map(_._id))
    } finally node.stop()
  }
}
