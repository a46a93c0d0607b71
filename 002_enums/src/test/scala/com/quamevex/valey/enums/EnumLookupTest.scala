/*
 * Tests the lookups of FlowState, TaskState and TaskType: known ids and names give their members,
 * unknown ones throw IllegalArgumentException, and JSON writes and reads a member as its string.
 */
package com.quamevex.valey.enums

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsNumber, JsString, Json}

class EnumLookupTest {

  @Test def knownIdAndNameResolve(): Unit = {
    assertEquals(FlowState.EXIT_Q, FlowState.withId("EXIT_Q"))
    assertEquals(TaskState.TO_BE_PULLED, TaskState.withName("TO_BE_PULLED"))
    assertEquals(TaskType.FLOW, TaskType.withId("FLOW"))
  }

  @Test def unknownIdThrowsAndOptionIsEmpty(): Unit = {
    assertThrows(classOf[IllegalArgumentException], () => FlowState.withId("NOPE"))
    assertThrows(classOf[IllegalArgumentException], () => TaskType.withName("NOPE"))
    // A null id gives None instead of throwing.
    assertEquals(None, TaskState.withIdOption(null))
    assertFalse(TaskType.existsId("manual"))
  }

  @Test def jsonReadsSeparateUnknownFromNonString(): Unit = {
    assertEquals(JsString("STARTED"), Json.toJson[TaskState](TaskState.STARTED))
    assertEquals(TaskState.STARTED, JsString("STARTED").as[TaskState])
    // An unknown string fails with error.expected.enum.FlowState, while a number fails with the
    // same key plus .string.
    assertEquals("error.expected.enum.FlowState", JsString("X").validate[FlowState].asEither.left.get.head._2.head.message)
    assertEquals("error.expected.enum.FlowState.string", JsNumber(1).validate[FlowState].asEither.left.get.head._2.head.message)
  }
}
