package cytevo.reader.task

import javax.inject.{Inject, Singleton}
import play.api.mvc.ControllerComponents
import com.iteration3.smile.flow.Flow
import com.quamevex.valeydomain.custom.TaskContext

@Singleton
class TaskWebReaderCode @Inject()(cc: ControllerComponents) extends TaskWebReaderTrait(cc) {

  //--------------------------------------------------
  // GetTaskNameListView
  //--------------------------------------------------
  // An unknown flow name gives an empty list rather than a failure.
  override def getTaskNameList = GetTaskNameListView { request =>
    GetTaskNameListView.Output(
      Flow.findFlow(request.body.fqFlowName).toList.flatMap(_.taskList.map(_.name()))
    )
  }

  //--------------------------------------------------
  // ExitCheckWithOutputView
  //--------------------------------------------------
  override def exitCheckWithOutput = ExitCheckWithOutputView { request =>
    val input = request.body

    // Runs the exit check of the task named by taskId against the given output merged over the
    // stored one. Each returned key/value pair becomes one output entry.
    TaskContext(input.taskId).exitCheck(input.outputData).get.map {
      case (key, value) =>
        ExitCheckWithOutputView.Output(key, value)
    }.toList
  }
}
