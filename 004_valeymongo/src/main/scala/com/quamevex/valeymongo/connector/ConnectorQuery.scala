/*
 * Filters and reads the connector collection; field conditions chain, as in
 * flowEntry_oid.is(id).connectorName.is(name), and each terminal method runs on a new
 * ConnectorReader over the module database.
 */
package com.quamevex.valeymongo.connector

import com.iteration3.smile.mongo.query._

class ConnectorQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap,
                     ps: String = "")
  extends Query[ConnectorCollectionTypes](query, ps) {
  val collectionName = "connector"

  lazy val _id = fieldId("_id", false)

  lazy val flowEntry_oid = fieldId("flowEntry_oid", false)

  lazy val connectorName = fieldString("connectorName", false)

  lazy val taskNameList = listField[String]("taskNameList", false)

  def findOne: Option[ConnectorRow] = ConnectorReader().findOne(this)

  def find: List[ConnectorRow] = ConnectorReader().find(this)

  def lazyFind: Iterator[ConnectorRow] = ConnectorReader().lazyFind(this)

  def count: Long = ConnectorReader().count(this)

  /**
   * Runs a full count, so it costs as much as count.
   */
  def exists: Boolean = count > 0

  def notExists: Boolean = !exists
}

object ConnectorQuery {
  def apply() = new ConnectorQuery
}
