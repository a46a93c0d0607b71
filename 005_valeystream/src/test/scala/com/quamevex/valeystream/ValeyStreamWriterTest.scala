/*
 * Appends three kinds of events in one call and reads them back. It checks their order, sequence
 * numbers, shared timestamp and JSON round trip. One node serves the whole class.
 */
package com.quamevex.valeystream

import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, Test, TestInstance}

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ValeyStreamWriterTest {
  private val node = new StreamTestNode
  private val flowId = new ObjectId()
  private val eventList = List(
    FlowCreated(flowId = flowId, fqFlowName = "order", netName = "main", priority = 2, documentData = "{}", cid = "c1", displayId = "d1"),
    TaskStarted(new ObjectId(), flowId, "check"),
    SkippedTaskFound(flowId, "ship", List("check", "pay")))

  @AfterAll def stop(): Unit = node.stop()

  @Test def appendedListReadsBackResolvedInOrder(): Unit = {
    // Counting from the current last number keeps the test independent of earlier appends. For
    // example, before = 5 expects 6, 7 and 8.
    val before = ValeyStreamReader.lastSeqNo
    val (seqNoList, timestamp) = ValeyStreamWriter.persistEventList(eventList)
    assertEquals((before + 1 to before + 3).toList, seqNoList)
    val readBack = ValeyStreamWriter.readEventList(before, 10)
    assertEquals(eventList, readBack.map(_._1))
    assertEquals(seqNoList, readBack.map(_._2.seqNo))
    // Every event of one append carries that append's single timestamp.
    assertEquals(List.fill(3)(timestamp), readBack.map(_._2.timestamp))
    assertEquals(eventList.last, SkippedTaskFound.fromJson(eventList.last.toJson).get)
  }
}
