// Stands in for the unpublished framework com.iteration3.smile (not the original code).
package com.iteration3

import java.io.{PrintWriter, StringWriter}

import org.bson.Document
import org.bson.types.{Decimal128, ObjectId}
import play.api.Logger
import play.api.libs.json._

import scala.collection.JavaConverters._
import scala.util.Try

package object smile {

  type Id = ObjectId

  type DateTime = primitive.DateTime
  val DateTime = primitive.DateTime

  type JBoolean = java.lang.Boolean

  /** Ids travel as their 24-hex string; the extended form {"$oid": "..."} is read as well. */
  implicit val IdReads: Reads[Id] = Reads {
    case JsString(s) if ObjectId.isValid(s) => JsSuccess(new ObjectId(s))
    case o: JsObject if (o \ "$oid").asOpt[String].exists(ObjectId.isValid) => JsSuccess(new ObjectId((o \ "$oid").as[String]))
    case _ => JsError("error.expected.objectId")
  }

  implicit val IdWrites: Writes[Id] = Writes(id => JsString(id.toHexString))

  /** A number that is an Int, or a string holding one (form data arrives as strings). */
  implicit val IntReads: Reads[Int] = Reads {
    case JsNumber(n) if n.isValidInt => JsSuccess(n.toInt)
    case JsString(s) if Try(s.trim.toInt).isSuccess => JsSuccess(s.trim.toInt)
    case _ => JsError("error.expected.int")
  }

  /** DateTime travels as epoch milliseconds; an ISO-8601 instant string is read as well. */
  implicit val DateTimeReads: Reads[DateTime] = Reads {
    case JsNumber(n) if n.isValidLong => JsSuccess(DateTime(n.toLong))
    case JsString(s) if Try(java.time.Instant.parse(s)).isSuccess => JsSuccess(DateTime(java.time.Instant.parse(s).toEpochMilli))
    case _ => JsError("error.expected.dateTime")
  }

  implicit val DateTimeWrites: Writes[DateTime] = Writes(dateTime => JsNumber(dateTime.millis))

  lazy val appLogger: Logger = Logger("application")

  implicit class RichT[T](val t: T) extends AnyVal {
    def option: Option[T] = Option(t)
  }

  implicit class RichThrowable(val t: Throwable) extends AnyVal {
    def stackTraceString: String = {
      val writer = new StringWriter()
      t.printStackTrace(new PrintWriter(writer))
      writer.toString
    }
  }

  implicit class RichOption[T](val o: Option[T]) extends AnyVal {
    def present: Boolean = o.isDefined
  }

  implicit class RichDocument(val d: Document) extends AnyVal {
    def toJsObject: JsObject = bsonToJson(d).as[JsObject]
  }

  implicit class RichString(val s: String) extends AnyVal {
    def parseToJsObject: Try[JsObject] = Try(Json.parse(s).as[JsObject])
  }

  implicit class RichJsObject(val o: JsObject) extends AnyVal {
    def toDocument: Document = jsonToBson(o).asInstanceOf[Document]
  }

  implicit class RichBoolean(val b: Boolean) extends AnyVal {
    def toTrueOption: Option[Unit] = if (b) Some(()) else None
    def not: Boolean = !b
  }

  implicit class RichList[T](val l: List[T]) extends AnyVal {
    def has(t: T): Boolean = l.contains(t)
  }

  private def bsonToJson(value: Any): JsValue = value match {
    case null => JsNull
    case document: Document => JsObject(document.entrySet().asScala.toSeq.map(entry => entry.getKey -> bsonToJson(entry.getValue)))
    case list: java.util.List[_] => JsArray(list.asScala.map(bsonToJson))
    case s: String => JsString(s)
    case b: java.lang.Boolean => JsBoolean(b)
    case i: java.lang.Integer => JsNumber(BigDecimal(i))
    case l: java.lang.Long => JsNumber(BigDecimal(l))
    case d: java.lang.Double => JsNumber(BigDecimal(d))
    case d: Decimal128 => JsNumber(BigDecimal(d.bigDecimalValue()))
    case id: ObjectId => IdWrites.writes(id)
    case date: java.util.Date => DateTimeWrites.writes(DateTime.fromDate(date))
    case other => JsString(other.toString)
  }

  private def jsonToBson(value: JsValue): AnyRef = value match {
    case o: JsObject =>
      val document = new Document()
      o.fields.foreach { case (key, v) => document.put(key, jsonToBson(v)) }
      document
    case JsArray(items) => items.map(jsonToBson).asJava
    case JsString(s) => s
    case JsBoolean(b) => java.lang.Boolean.valueOf(b)
    case JsNumber(n) if n.isValidInt => Integer.valueOf(n.toInt)
    case JsNumber(n) if n.isValidLong => java.lang.Long.valueOf(n.toLong)
    case JsNumber(n) => java.lang.Double.valueOf(n.toDouble)
    case _ => null
  }
}
