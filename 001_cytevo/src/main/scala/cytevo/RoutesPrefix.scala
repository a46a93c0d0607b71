package cytevo

object RoutesPrefix {
  /**
   * Shared mutable state; stays "/" until setPrefix is called.
   */
  private var _prefix: String = "/"

  def setPrefix(p: String): Unit = _prefix = p

  def prefix: String = _prefix

  // Reads prefix at call time so it picks up the latest value set via setPrefix
  val byNamePrefix: () => String = () => prefix
}
