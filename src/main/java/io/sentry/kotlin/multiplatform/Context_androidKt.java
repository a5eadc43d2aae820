/*
 * Keeps one process-wide, mutable Android Context in a static field that any code can set or read;
 * it stays null until assigned.
 */
package io.sentry.kotlin.multiplatform;

import android.content.Context;

public abstract class Context_androidKt {
    public static Context a;
}
