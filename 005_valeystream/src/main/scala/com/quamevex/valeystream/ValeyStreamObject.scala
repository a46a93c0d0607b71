/*
 * Module object whose conf supplies the replication and readOnly switches that the lifecycle
 * reads.
 */
package com.quamevex.valeystream

object ValeyStreamObject extends ValeyStreamTrait
