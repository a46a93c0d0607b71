/*
 * Runs a self task's implementation for a coordinating actor and reports back to it. On start it
 * sends SecondaryReady. For each TakeTask it sends StartTask, runs execute, sends SaveTask with
 * the output or ExceptionInTask with the error, then sends SecondaryReady again.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.smile.RichThrowable
import com.iteration3.smile.actor.SmileActor
import com.iteration3.smile.appLogger
import com.iteration3.smile.flow.ExceptionInTask
import com.iteration3.smile.flow.SaveTask
import com.iteration3.smile.flow.SelfTask
import com.iteration3.smile.flow.StartTask
import com.iteration3.smile.flow.Task
import com.quamevex.valey.enums.TaskType
import com.quamevex.valeydomain.eventhandler.valeystream.ValeyStreamEventHandler
import com.quamevex.valeystream.stream.TaskEventTag
import com.quamevex.valeystream.stream.TaskGenericException

import akka.actor.actorRef2Scala
import akka.actor.ActorRef

import scala.util.control.NonFatal

object SecondaryReady

class SecondaryAutoTaskActor(task: Task, autoTaskActorRef: ActorRef) extends SmileActor {
    
  private val autoTask = task.asInstanceOf[SelfTask]
  
  def receive: Receive = {
    // Only task-tagged messages that the inner handler accepts match here, so each failure can be
    // tied to a task id.
    case message: TaskEventTag if meReceive.isDefinedAt(message) => try {
      meReceive(message)
    } catch {
      // Record the failure against the task when its context can be loaded, otherwise rethrow
      case NonFatal(e) => {
        // If the context can't be loaded, the original error is rethrown, because no flow id
        // exists to record it against.
        val taskContext = scala.util.Try(TaskContext(message.taskId)).toOption match {
          case Some(c) => c
          case None => throw e
        }
        ValeyStreamEventHandler.appendAndApplyEvent(
            TaskGenericException(
              taskContext.flowId, 
              message.taskId, 
              task.fqName, 
              TaskType.SELF.id,
              message.getClass.getName, 
              e.getClass.getName, 
              e.getMessage, 
              e.stackTraceString))
      }
    }
  }
  
  private def meReceive: Receive = {
    case TakeTask(taskId, input) => {
      autoTaskActorRef.tell(StartTask(taskId), self)
      val taskInput = input.asInstanceOf[autoTask.INPUT]
      try {
        val output = autoTask.getImpl.execute(taskId, taskInput)
        autoTaskActorRef.tell(SaveTask(taskId, output), self)
      } catch {
        // Failures from execute are reported to the coordinator here, so they never reach the
        // outer NonFatal handler.
        case t: Throwable => {
          autoTaskActorRef.tell(ExceptionInTask(taskId, t), self)
        }
      }
      // This is sent after both success and failure, so a failing task still frees this actor.
      autoTaskActorRef.tell(SecondaryReady, self)
    }
  }
  
  override def preStart(): Unit = {
    appLogger.debug(s"****I am secondary ${self.path.name} on prestart asking master ${autoTaskActorRef.path.name} that I am ready")
    autoTaskActorRef.tell(SecondaryReady, self)
  }
}
