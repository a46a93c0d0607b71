// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

/** The wall clock. */
class TimeService {
  def now: DateTime = DateTime.now
}
