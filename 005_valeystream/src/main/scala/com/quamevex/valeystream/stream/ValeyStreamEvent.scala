/*
 * Gives every stream event the StreamHandler registered under this trait's fully qualified name.
 */
package com.quamevex.valeystream.stream

import com.iteration3.Smile
import com.iteration3.smile.stream.{Event, StreamHandler}

trait ValeyStreamEvent extends Event {
  def handler: StreamHandler = Smile.grabWithNamedAnnotated[StreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
}
