/*
 * Mutable options object whose constructor sets fixed defaults for the final fields. The remaining
 * fields stay null or false until callers assign them.
 */
package io.sentry.kotlin.multiplatform;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public class SentryOptions {
    public String a;
    public String d;
    public boolean e;
    public String f;
    public Function1 i;
    public Double l;
    public Double m;
    public final boolean b;
    public final boolean c;
    public final boolean g;
    public final long h;
    public final int j;
    public final long k;
    public final boolean n;
    public final long o;

    public SentryOptions() {
        b = true;
        c = true;
        g = true;
        h = 30000L;
        j = 100;
        // 20 MiB
        k = 20971520L;
        // The range passed here is the default pair 500 to 599.
        CollectionsKt.F(new HttpStatusCodeRange());
        CollectionsKt.F(".*");
        n = true;
        o = 5000L;
    }
}
