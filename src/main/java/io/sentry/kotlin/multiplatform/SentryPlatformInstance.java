/*
 * Empty final implementation of SentryInstance that adds no state or behavior.
 */
package io.sentry.kotlin.multiplatform;

public final class SentryPlatformInstance implements SentryInstance {
}
