/*
 * Renders a configured flow net as a Mermaid flowchart through MermaidReader and checks that an
 * unknown flow or net gives None.
 */
package cytevo

import com.quamevex.spec.MermaidReader
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MermaidReaderTest {
  ValeyServerTestNode.start()

  @Test def definedFlowNetIsDrawnWithItsConnectorsAndTasks(): Unit = {
    val mermaid = MermaidReader.toMermaid("demo::approval", "main").get
    // Connectors become c_-prefixed circles, tasks become t_-prefixed boxes, and every link
    // becomes an arrow line.
    assertEquals(List("flowchart LR", "  c_END((END))", "  c_START((START))", "  t_approve[Approve]",
      "  t_approve --> c_END", "  c_START --> t_approve"), mermaid.flowchart.split("\n").toList)
    assertEquals("demo::approval", (mermaid.toJson \ "fqFlowName").as[String])
  }

  @Test def unknownFlowOrNetHasNoDiagram(): Unit = {
    assertEquals(None, MermaidReader.toMermaid("demo::unknown", "main"))
    assertEquals(None, MermaidReader.toMermaid("demo::approval", "nowhere"))
  }
}
