// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

/** Sentinels that stand for "no value" in row fields of primitive type. */
object AbsentValue {
  val IntAbsentValue: Int = Int.MinValue
}
