/*
 * Abstract base holding a list, an ID and a map in public mutable fields.
 */
package io.sentry.kotlin.multiplatform;

import io.sentry.kotlin.multiplatform.protocol.SentryId;

import java.util.List;
import java.util.Map;

public abstract class SentryBaseEvent {
    public List b;
    public SentryId a;
    public Map c;
}
