/*
 * Describes a pair of integer bounds with value equality, where the only constructor fixes the
 * pair at 500 and 599, the HTTP server-error status range. Two instances are equal exactly when
 * both bounds match, and hashCode and toString are built from the same two fields.
 */
package io.sentry.kotlin.multiplatform;

import unnamed.BytecodeHelpers;

public final class HttpStatusCodeRange {
    public final int min;
    public final int max;

    static {
        new Companion(0);
    }

    public HttpStatusCodeRange() {
        this.min = 500;
        this.max = 599;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HttpStatusCodeRange httpStatusCodeRange)) {
            return false;
        }
        return this.min == httpStatusCodeRange.min && this.max == httpStatusCodeRange.max;
    }

    /**
     * Integer.hashCode returns the int itself, so the default range hashes to 31 * 500 + 599 =
     * 16099, which stays consistent with equals comparing both bounds.
     */
    @Override
    public int hashCode() {
        return Integer.hashCode(this.max) + (Integer.hashCode(this.min) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("HttpStatusCodeRange(min=");
        sb.append(this.min);
        sb.append(", max=");
        // For the default range the finished text reads HttpStatusCodeRange(min=500, max=599).
        return BytecodeHelpers.appendIntChar(sb, this.max, ')');
    }

    public static final class Companion {
        public Companion(int marker) {
            this();
        }

        private Companion() {
        }
    }
}
