/*
 * Marker interface with no methods, implemented by SentryPlatformInstance.
 */
package io.sentry.kotlin.multiplatform;

public interface SentryInstance {
}
