package cytevo

import com.iteration3.smile.Id
import com.iteration3.smile.flow.{JsonData, SelfTaskImpl}

/** A self task whose work always fails, so its instance waits in EXCEPTION_Q. */
class FailingPriceTask extends SelfTaskImpl {
  def execute(taskId: Id, input: JsonData): JsonData = throw new IllegalStateException("no price list")
}
