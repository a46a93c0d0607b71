package com.quamevex.valeystream

import com.quamevex.valeystream.stream.TaskStarted
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/** Runs in a JVM of its own (see pom.xml): ValeyStreamWriter reads its read-only flag once per JVM. */
class ValeyStreamReadOnlyTest {

  @Test def readOnlyNodeWritesNoEvents(): Unit = {
    val node = new StreamTestNode
    try {
      node.init("ValeyStream.readOnly = true", serverMode = true)
      ValeyStreamObject.lifecycle.start()
      assertEquals(None, ValeyStreamWriter.sequencerActor)
      assertThrows(classOf[RuntimeException], () => ValeyStreamWriter.persistEvent(TaskStarted(new ObjectId(), new ObjectId(), "check")))
      assertEquals(0L, ValeyStreamReader.lastSeqNo)
      ValeyStreamObject.lifecycle.stop()
    } finally node.stop()
  }
}
