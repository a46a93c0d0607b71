// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.kplay

import com.iteration3.smile.kplay.action.Action

/** What a web module tells about itself: its route prefix, its actions by name and its Swagger specs. */
trait PlayMetaData {
  def routeFragment: String
  def actionNameMap: Map[String, Action[_]]
  def swaggerNameList: List[String]
}
