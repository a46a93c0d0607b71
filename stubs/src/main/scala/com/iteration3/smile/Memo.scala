// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile

import scala.collection.concurrent.TrieMap

/** Computes f once per key for the life of this instance; a call that throws is not remembered. */
class Memo[K, V](f: K => V) {
  private val results = TrieMap[K, V]()

  def apply(k: K): V = results.getOrElseUpdate(k, f(k))
}
