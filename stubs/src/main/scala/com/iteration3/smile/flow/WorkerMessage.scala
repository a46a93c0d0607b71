// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.flow

import com.iteration3.smile.Id

// Messages between the actor of a SELF or PROCESSOR task and the workers doing its work.
// The second parameter list names the task whose actor the message is routed to.

case class Register(userId: String)(val fqFlowName: String, val taskName: String)
case class GiveMeWork()(val fqFlowName: String, val taskName: String)
case class FindStartedTaskList()(val fqFlowName: String, val taskName: String)
case class StartTask(taskId: Id)
case class SaveTask(taskId: Id, output: TaskOutput)
case class ExceptionInTask(taskId: Id, throwable: Throwable)
case class CompleteTaskIfPossible(taskId: Id)

case object Welcome
case class DoTask(taskId: Id, input: TaskInput)
case class StartedTaskList(list: List[(Id, TaskInput)])
