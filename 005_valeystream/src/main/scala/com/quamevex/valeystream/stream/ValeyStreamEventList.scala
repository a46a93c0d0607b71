/*
 * Pairs a list of stream events with a source string.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.stream.Event

case class ValeyStreamEventList(eventList: List[Event], source: String)
