/*
 * Tests that members of the three enums compare by their place in the list, so <, > and sorted
 * follow it, and that among checks membership in varargs or a List.
 */
package com.quamevex.valey.enums

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class EnumOrderTest {

  @Test def compareFollowsListOrder(): Unit = {
    assertTrue(FlowState.STALLED < FlowState.RESET)
    assertTrue(TaskState.COMPLETED > TaskState.STARTED)
    assertTrue(TaskType.SELF < TaskType.MANUAL)
    assertEquals(List(FlowState.CREATED, FlowState.COMPLETED), List[FlowState](FlowState.COMPLETED, FlowState.CREATED).sorted)
  }

  @Test def amongChecksMembership(): Unit = {
    assertTrue(TaskState.ALLOCATED.among(TaskState.STARTED, TaskState.ALLOCATED))
    assertFalse(FlowState.CREATED.among(FlowState.COMPLETED, FlowState.CANCELLED))
    assertTrue(TaskType.NOP.among(List(TaskType.NOP)))
  }
}
