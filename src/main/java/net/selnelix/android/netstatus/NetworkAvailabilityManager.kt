/*
 * Empty singleton used as the receiver for the network availability extension function.
 */
package net.selnelix.android.netstatus

object NetworkAvailabilityManager
