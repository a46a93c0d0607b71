/*
 * Supplies the four request handlers that FlowWebReaderTrait turns into JSON actions, each a
 * function from a typed request to its output. The name-list handler returns every fully qualified
 * flow name known to FlowSpecApi. The exit-check handler runs a flow context's exit check on the
 * posted document. The two stall handlers read stalled flow entries. The stall-set handler yields
 * one count per stalled flow and net. The stall-list handler returns the stalled entries
 * themselves, optionally narrowed to one net.
 */
package cytevo.reader.flow

import javax.inject.{Inject, Singleton}
import play.api.mvc.ControllerComponents
import com.quamevex.spec.FlowSpecApi
import com.iteration3.smile.flow.Flow
import com.quamevex.valeydomain.custom.FlowContext
import com.quamevex.valeymongo.flowentry.FlowEntryQuery
import com.quamevex.valeymongo.flowstalled.FlowStalledQuery
import com.quamevex.valey.enums.FlowState

@Singleton
class FlowWebReaderCode @Inject()(cc: ControllerComponents) extends FlowWebReaderTrait(cc) {

  //--------------------------------------------------
  // GetFlowNameListView
  //--------------------------------------------------
  override def getFlowNameList = GetFlowNameListView { _ =>
    GetFlowNameListView.Output(
      FlowSpecApi.getAllFqFlowNameList()
    )
  }

  //--------------------------------------------------
  // ExitCheckWithOutputView
  //--------------------------------------------------
  override def exitCheckWithOutput = ExitCheckWithOutputView { request =>
    val input = request.body

    val flowContext = FlowContext(input.flowId)
    // get unwraps the exit-check result before mapping; each key/value pair of it becomes one
    // Output, in the map's iteration order.
    flowContext.exitCheck(input.document).get.map{
      case (key,value) =>
        ExitCheckWithOutputView.Output(key, value)
    }.toList
  }

  //--------------------------------------------------
  // GetFlowStallSetListView
  //--------------------------------------------------
  override def getFlowStallSetList = GetFlowStallSetListView { request =>
    import GetFlowStallSetListView.Output
    FlowStalledQuery().find().flatMap { row =>
      val netNameList: List[String] =
        // Only a stallAll holding true widens the row to every net of the flow definition, and
        // yields no nets if findFlow finds no flow; otherwise the row's own netNameList is used.
        if (row.stallAll.contains(true)) {
          Flow.findFlow(row.fqFlowName).toList.flatMap(_.netNames)
        }
        else {
          row.netNameList
        }

      netNameList.map { netName =>
        // One count query per flow and net: a row for flow A with nets n1 and n2 yields two
        // outputs, each counting A's STALLED entries on that net, narrowed to Int.
        val count = FlowEntryQuery()
          .fqFlowName.is(row.fqFlowName)
          .state.is(FlowState.STALLED)
          .netName.is(netName)
          .count()
        Output(row.fqFlowName, netName, count.toInt)
      }
    }
  }

  //--------------------------------------------------
  // GetFlowStallListView
  //--------------------------------------------------
  override def getFlowStallList = GetFlowStallListView { request =>
    import GetFlowStallListView.Output

    val input = request.body

    val q = FlowEntryQuery()
      .fqFlowName.is(input.fqFlowName)
      .state.is(FlowState.STALLED)

    // Without a netName in the input, stalled entries of the flow on any net are wanted.
    if (input.netName.isDefined) {
      q.netName.is(input.netName.get)
    }
    q.find().map { row =>
      // initData is serialised with toJson, so the output carries it as JSON text.
      Output(
        row._id,
        row.teamCode,
        row.fqFlowName,
        row.netName,
        row.priority,
        row.initData.toJson(),
        row.cid,
        "todo",
        row.source,
        row.parentTaskEntry_oid,
        row.createdBy,
      )
    }
  }
}
