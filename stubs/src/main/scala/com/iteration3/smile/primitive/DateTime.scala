// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.primitive

import java.time.Instant
import java.util.Date

/** An instant, in milliseconds since the epoch (UTC). */
case class DateTime(millis: Long) {

  def plusSeconds(seconds: Long): DateTime = DateTime(millis + seconds * 1000)

  /** How many milliseconds this instant lies after from (negative when before). */
  def afterInMs(from: DateTime): Long = millis - from.millis

  override def toString: String = Instant.ofEpochMilli(millis).toString
}

object DateTime {
  def now: DateTime = DateTime(System.currentTimeMillis())

  def fromDate(date: Date): DateTime = DateTime(date.getTime)
}
