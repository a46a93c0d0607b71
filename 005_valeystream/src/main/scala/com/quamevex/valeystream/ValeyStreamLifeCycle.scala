/*
 * Concrete lifecycle class that ValeyStreamTrait obtains through Smile.grab; all of its behaviour
 * is inherited.
 */
package com.quamevex.valeystream

class ValeyStreamLifeCycle extends ValeyStreamLifeCycleTrait
