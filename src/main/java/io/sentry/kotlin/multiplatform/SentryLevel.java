/*
 * Five severity levels, each carrying an int code from 1 for DEBUG up to 5 for FATAL, in
 * declaration order.
 */
package io.sentry.kotlin.multiplatform;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SentryLevel {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4),
    FATAL(5);

    /**
     * Built once from values(), so getEntries returns the same shared list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(0);
    private final int value;

    SentryLevel(int value) {
        this.value = value;
    }

    /**
     * Static accessor for the private code that gives the same result as toInt; for example, ERROR
     * yields 4.
     */
    public static final int access$getValue$p(SentryLevel level) {
        return level.value;
    }

    public static EnumEntries<SentryLevel> getEntries() {
        return $ENTRIES;
    }

    public final int toInt$sentry_kotlin_multiplatform_release() {
        return this.value;
    }

    public static final class Companion {
        public Companion(int marker) {
            this();
        }

        private Companion() {
        }
    }
}
