/*
 * Defines one singleton message with no fields or behaviour of its own.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.Message

case object ValeyStreamEventAppendIndicator extends Message
