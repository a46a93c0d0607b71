/*
 * Registers one console task that tags every event reachable from a root flow with that flow's id.
 * The task walks the "ValeyStream" event store recursively: a flow's events name tasks and parent
 * tasks, and a task's events name flows and parent tasks. A shared seenAlready set of ObjectIds
 * stops revisits, and a shared eventSet collects event numbers within lowerEventNo and an optional
 * upperEventNo. The sorted numbers are then tagged one by one through ValeyStreamWriter.
 */
package com.quamevex.valeystream

import com.iteration3.smile.command._
import com.iteration3.smile.eventdb.evententry.EventEntryReader
import com.iteration3.smile.eventdb.evententry.EventEntryQuery
import org.bson.types.ObjectId

object ValeyStreamSbtTasks extends MySbtTasks {
  /**
   * Each entry holds a task name, a description and a handler taking a parameter list, an input
   * map and an options list.
   */
  override def functionsAvailable: List[(String, String, (List[String], Map[String, String], List[String]) => Unit)] = {
    List(
      ("addRootFlowIdTag", "this adds the rootFlowIdTag to all Events in this chain", addRootFlowIdTag _)
    )
  } 

  def addRootFlowIdTag(paramList: List[String], inputMap: Map[String, String], options: List[String]): Unit = {
    // The set drops event numbers reached through several flows or tasks, and sorting puts the tag
    // calls in ascending order.
    def getEventHistoryForFlow(flowId: ObjectId, lowerEventNo: Long, upperEventNo: Option[Long]) : List[Long] = {
      val eventSet : scala.collection.mutable.Set[Long] = scala.collection.mutable.Set()
      captureEventsForFlow(flowId, scala.collection.mutable.Set(), eventSet, lowerEventNo, upperEventNo)
      eventSet.toList.sorted
    }

    def captureEventsForFlow(flowId: ObjectId, seenAlready:  scala.collection.mutable.Set[ObjectId], eventSet: scala.collection.mutable.Set[Long], lowerEventNo: Long, upperEventNo: Option[Long]) : Unit = {
      if(!seenAlready.contains(flowId)) {
        seenAlready += flowId

        val reader = EventEntryReader("ValeyStream")

        // Without upperEventNo the query has no upper bound; when present, both bounds are
        // inclusive.
        val q = upperEventNo.map(ue => EventEntryQuery()._id.lessOrEqual(ue)).getOrElse(EventEntryQuery())

        val query = q._id.greaterOrEqual(lowerEventNo).data.matches("flowId" -> flowId)._id.asc
        val rows = reader.find(query)
        eventSet ++= rows.map(_._id)
        
        // Null values are dropped, and each remaining id must be a valid ObjectId string, or new
        // ObjectId throws.
        val taskIdList = rows.map(_.data.get("taskId")).filter(_ != null) ++ rows.map(_.data.get("parentTaskId")).filter(_ != null)

        taskIdList.foreach(taskId => {
          captureEventsForTask(new ObjectId(taskId.toString), seenAlready, eventSet, lowerEventNo, upperEventNo)
        })

      }
    }

    // Flow ids and task ids share one seenAlready set, so the recursion ends once each reachable
    // id has been visited once.
    def captureEventsForTask(taskId: ObjectId, seenAlready:  scala.collection.mutable.Set[ObjectId], eventSet: scala.collection.mutable.Set[Long], lowerEventNo: Long, upperEventNo: Option[Long]) : Unit = {
      if(!seenAlready.contains(taskId)) {
        seenAlready += taskId

        val reader = EventEntryReader("ValeyStream")

        val q = upperEventNo.map(ue => EventEntryQuery()._id.lessOrEqual(ue)).getOrElse(EventEntryQuery())
        val query = q._id.greaterOrEqual(lowerEventNo).data.matches("taskId" -> taskId)._id.desc
        val rows = reader.find(query)
        eventSet ++= rows.map(_._id)
        
        val flowIdList = rows.map(_.data.get("flowId")).filter(_ != null)

        flowIdList.foreach(flowId => {
          captureEventsForFlow(new ObjectId(flowId.toString), seenAlready, eventSet, lowerEventNo, upperEventNo)
        })

        // Parent tasks are followed as well, so the walk climbs the task chain as well as
        // descending into flows.
        val taskIdList = rows.map(_.data.get("parentTaskId")).filter(_ != null)

        taskIdList.foreach(taskId => {
          captureEventsForTask(new ObjectId(taskId.toString), seenAlready, eventSet, lowerEventNo, upperEventNo)
        })
      }
    }

    // A missing rootFlowId or lowerEventNo aborts through sys.error, and lowerEventNo must parse
    // as a Long, for example 12345.
    val rootFlowId = inputMap.get("rootFlowId").map(new ObjectId(_)).getOrElse(sys.error("rootFlowId input not found! expected : 'my addRootFlowIdTag rootFlowId=59db419177c84435e5161851 lowerEventNo=12345 [upperEventNo=23453]  ' "))
    val lowerEventNo = inputMap.get("lowerEventNo").map(_.toLong).getOrElse(sys.error("lowerEventNo input not found! expected : 'my addRootFlowIdTag rootFlowId=59db419177c84435e5161851 lowerEventNo=12345 [upperEventNo=23453]' "))
    val upperEventNo = inputMap.get("upperEventNo").map(_.toLong)

    val list = getEventHistoryForFlow(rootFlowId, lowerEventNo, upperEventNo)
    println(s"found: ${list.size} entries")
    // Each collected event number gets one addTag call; for example, events 12345 and 12400
    // receive two tags.
    list.foreach(seqNo => ValeyStreamWriter.addTag(seqNo, "rootFlowId" -> rootFlowId))
  }  
}
