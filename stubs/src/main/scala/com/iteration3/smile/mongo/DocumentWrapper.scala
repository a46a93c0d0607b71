// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3.smile.mongo

import scala.collection.JavaConverters._

import com.iteration3.smile.{AbsentValue, DateTime, Id, JBoolean}
import com.iteration3.smile.primitive.{SmileEnum, SmileEnumObject}
import org.bson.Document

/**
 * Typed reads and writes on one document, changed in place. Absent keys and BSON nulls read as
 * null, None, Nil, IntAbsentValue or false; null, None and IntAbsentValue are not written at all,
 * so `$exists: false` finds them and Mongo makes the `_id` of a row that has none.
 */
class DocumentWrapper(document: Document) {
  def getId(key: String): Id = document.getObjectId(key)
  def getIdOption(key: String): Option[Id] = Option(getId(key))
  def getString(key: String): String = document.getString(key)
  def getStringOption(key: String): Option[String] = Option(getString(key))
  def getInt(key: String): Int = document.get(key) match {
    case number: Number => number.intValue
    case _ => AbsentValue.IntAbsentValue
  }
  def getBoolean(key: String): Boolean = document.getBoolean(key, false)
  def getBooleanOption(key: String): Option[Boolean] = Option(getJBoolean(key)).map(_.booleanValue)
  def getJBoolean(key: String): JBoolean = document.getBoolean(key)
  def getDateTime(key: String): DateTime = Option(document.getDate(key)).map(date => new DateTime(date.getTime)).orNull
  def getDocument(key: String): Document = document.get(key, classOf[Document])
  def getStringList(key: String): List[String] =
    Option(document.getList(key, classOf[String])).map(_.asScala.toList).getOrElse(Nil)
  def getEnum[E <: SmileEnum](key: String, enumObject: SmileEnumObject { type EnumType = E }): E =
    Option(getString(key)).map(enumObject.withId).getOrElse(null.asInstanceOf[E])

  def putId(key: String, value: Id): Unit = put(key, value)
  def putIdOption(key: String, value: Option[Id]): Unit = if (value != null) value.foreach(putId(key, _))
  def putString(key: String, value: String): Unit = put(key, value)
  def putStringOption(key: String, value: Option[String]): Unit = if (value != null) value.foreach(putString(key, _))
  def putInt(key: String, value: Int): Unit = if (value != AbsentValue.IntAbsentValue) put(key, value)
  def putBoolean(key: String, value: Boolean): Unit = put(key, value)
  def putBooleanOption(key: String, value: Option[Boolean]): Unit = if (value != null) value.foreach(putBoolean(key, _))
  def putJBoolean(key: String, value: JBoolean): Unit = put(key, value)
  def putDateTime(key: String, value: DateTime): Unit = put(key, value)
  def putDocument(key: String, value: Document): Unit = put(key, value)
  def putStringList(key: String, value: List[String]): Unit = put(key, value)
  def putEnum[E <: SmileEnum](key: String, value: E): Unit = put(key, value)

  private def put(key: String, value: Any): Unit = if (value != null) document.put(key, DocumentWrapper.toBson(value))
}

object DocumentWrapper {
  /**
   * The stored form of a value, shared by rows, filters and updates: DateTime as a BSON date (so it
   * sorts), an enum as its id, a List as an array.
   */
  def toBson(value: Any): Object = value match {
    case dateTime: DateTime => new java.util.Date(dateTime.millis)
    case enumValue: SmileEnum => enumValue.id
    case list: List[_] => list.map(toBson).asJava
    case other => other.asInstanceOf[Object]
  }
}
