/*
 * Checks that a replica node resumes after its last applied sequence number. Two events are
 * appended before Smile starts with replication on, so the replica must catch up on them. A
 * handler, bound under ValeyStreamEvent's class name, queues each applied event with its number.
 * The node has no sequencer actor.
 */
package com.quamevex.valeystream

import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}
import com.google.inject.AbstractModule
import com.google.inject.name.Names
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.stream.{Event, EventContext, StreamHandler}
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/** Runs in a JVM of its own (see pom.xml): ValeyStreamWriter reads its read-only flag once per JVM. */
class ValeyStreamReplicaTest {

  @Test def replicaAppliesTheWrittenEventsAfterItsLastAppliedNumber(): Unit = {
    val node = new StreamTestNode
    try {
      val flowId = new ObjectId()
      // Four TaskStarted events of one flow, each with a fresh task id.
      val eventList = List("check", "pay", "ship", "close").map(TaskStarted(new ObjectId(), flowId, _))
      // The writing node appends first, so this JVM's ValeyStreamWriter is not read-only.
      ValeyStreamWriter.persistEventList(eventList.take(2))

      // Lets the test thread wait for handler calls that arrive from another thread.
      val applied = new LinkedBlockingQueue[(Event, Long)]()
      val handler = new StreamHandler {
        def streamWriter = ValeyStreamWriter
        def handleGeneric(event: Event, context: EventContext, actorController: SmileActorController) = applied.add(event -> context.seqNo)
      }
      node.init("ValeyStream.replication { run = true, autoUpdateMinInterval = 20, autoUpdateStepInterval = 20, autoUpdateMaxInterval = 100 }", serverMode = true,
        new AbstractModule { override def configure(): Unit = bind(classOf[StreamHandler]).annotatedWith(Names.named(classOf[ValeyStreamEvent].getName)).toInstance(handler) })
      // Each poll waits at most five seconds and yields null on timeout, so a missing event fails
      // the equality instead of hanging.
      def nextApplied(count: Int) = List.fill(count)(applied.poll(5, TimeUnit.SECONDS))

      ValeyStreamObject.lifecycle.start()
      assertEquals(None, ValeyStreamWriter.sequencerActor)
      assertEquals(eventList.take(2).zip(List(1L, 2L)), nextApplied(2))
      ValeyStreamWriter.persistEvent(eventList(2))
      assertEquals(List(eventList(2) -> 3L), nextApplied(1))
      ValeyStreamObject.lifecycle.stop()
      // Written while the replica is stopped. After the restart the first event applied is number
      // 4, so numbers 1 to 3 are not applied again.
      ValeyStreamWriter.persistEvent(eventList(3))
      ValeyStreamObject.lifecycle.start()
      assertEquals(List(eventList(3) -> 4L), nextApplied(1))
      ValeyStreamObject.lifecycle.stop()
    } finally node.stop()
  }
}
